package app.knowledge

import app.util.MarkupPatterns
import java.util.Locale

/**
 * Matches both <ul ...> and <ol ...> openings, attributes included, so either list kind becomes a
 * table.
 */
val UL_OPEN_PATTERN = Regex("<\\s*(u|o)l[^>]*>")
val UL_CLOSE_PATTERN = Regex("<\\s*/\\s*(u|o)l\\s*>")
/**
 * Group 1 is the first run of non-space text, group 2 the rest up to </li>. An item with a single
 * word, or with nested tags, does not match and stays as <li>.
 */
val LI_ITEM_PATTERN = Regex("<\\s*li\\s*>\\s*([^\\s<]+)\\s+([^<]+)\\s*<\\s*/\\s*li\\s*>")
val SEE_LINK_PATTERN = Regex(">See</a>", RegexOption.IGNORE_CASE)
const val TAG_CONTENTS = "[^>]+"
/**
 * The greedy tag body backtracks to the last whitespace before src=, so group 1 is everything
 * before that attribute. srcset= and data-src= do not match here.
 */
val IFRAME_IMG_SRC_PATTERN = Regex("""(<(?:iframe|img)$TAG_CONTENTS\s+)(src\s*=)""", RegexOption.IGNORE_CASE)
val IFRAME_IMG_SRCSET_PATTERN = Regex("""(<(?:iframe|img)$TAG_CONTENTS\s+)(srcset\s*=)""", RegexOption.IGNORE_CASE)
/**
 * Needs a literal space right after the tag name.
 */
val IFRAME_RESPONSIVE_PATTERN = Regex("""(<iframe $TAG_CONTENTS)(embed-responsive-item)""", RegexOption.IGNORE_CASE)
val IMG_RESPONSIVE_PATTERN = Regex("""(<img $TAG_CONTENTS)(img-responsive)""", RegexOption.IGNORE_CASE)


/**
 * Lists become tables first, then each matching item becomes a two-cell row.
 */
fun formatDefinitionList(html: String): String {
    var html = html
    html = html.replace(UL_OPEN_PATTERN, "<table class=\"table table-striped table-bordered table-condensed\">")
    html = html.replace(UL_CLOSE_PATTERN, "</table>")
    return html.replace(LI_ITEM_PATTERN, RowFormatter)
}


fun addSeeButtonClass(h: String): String {
    return h.replace(SEE_LINK_PATTERN, " class=\"btn btn-default btn-xs\" role=\"button\">See</a>")
}





/**
 * Text after the first "!! cards" paragraph is split at <hr> into cards, each shown as an alert.
 * Without the marker the input is returned unchanged.
 */
fun buildCardsLayout(html: String): String {
    val splitPattern = Regex("<p>\\s*!!\\s*cards\\s*</p>", RegexOption.IGNORE_CASE)
    if (!splitPattern.containsMatchIn(html)) return html
    val hrPattern = Regex("""<\s*hr\s*/?\s*>""", RegexOption.IGNORE_CASE)
    // Limit 2 leaves any later marker inside the card text.
    val halves = splitPattern.split(html, 2)
    val items = hrPattern.split(halves[1])
    val html2 = StringBuffer("<div class=\"container-fluid\"><div class=\"row\">")
    val alerts = mutableListOf("success", "warning", "info", "danger")
    // Colours repeat every four cards, so a fifth card reuses the first card's colour.
    alerts.shuffle()
    for ((i, card) in items.withIndex()) {
        html2.append("<div class=\"alert alert-${alerts[i % 4]}\" role=\"alert\"> <button type=\"button\" class=\"close\" data-dismiss=\"alert\" aria-label=\"Close\"><span aria-hidden=\"true\">&times;</span></button>")
        html2.append(card)
        // The last card's div is left open here. It is closed together with the row and container
        // at the first option-horizontal marker.
        html2.append(if (items.size - i == 1) "" else "</div>")
    }
    var html22 = html2.toString()
    html22 = Regex("<div  class=\"text-center\"><span class=\"glyphicon glyphicon-option-horizontal\" aria-hidden=\"true\"></span></div>")
        .replaceFirst(html22, "</div></div></div><div  class=\"text-center\"><span class=\"glyphicon glyphicon-option-horizontal\" aria-hidden=\"true\"></span></div>")
    val scriptPattern = Regex("</script>\\s*</body>\\s*</html>", RegexOption.IGNORE_CASE)
    // Scripts are injected only when no script already precedes </body></html>. The replace needs
    // the exact string "</body></html>" with no whitespace.
    val injectedHtml = if (scriptPattern.containsMatchIn(html22)) html22 else
        html22.replace("</body></html>", "<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script><script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script></body></html>")
    // Text before the marker is kept as is, joined to the cards with one space.
    return "${halves[0]} $injectedHtml"
}
const val HEAD_END_TAG = "</head>"
val BRIGHT_TITLE_PATTERN = Regex(MarkupPatterns.PARAGRAPH_FOR_BRIGHT_TITLE, RegexOption.IGNORE_CASE)


fun progressBar(type: String, msg: String): String {
    return buildString {
        append("<div class=\"progress\" style=\"height: 32px;\"> <div class=\"progress-bar progress-bar-$type progress-bar-striped active\" " +
                "role=\"progressbar\" aria-valuenow=\"100\" aria-valuemin=\"0\" aria-valuemax=\"100\" style=\"width: 100%\"> " +
                "<span class=\"sr-only\">100% Complete</span><strong>$msg</strong></div></div>")
    }
}
/**
 * Group 1 is a colour name, matched case-insensitively, and group 2 is the label text. Unknown
 * names throw.
 */
fun replaceColorLabel(f: MatchResult): String {
    val color: String?
    when (f.groupValues[1].lowercase(Locale.getDefault())) {
        "gray", "grey" -> color = "default"
        "green" -> color = "success"
        "skyblue" -> color = "info"
        "red" -> color = "danger"
        "blue" -> color = "primary"
        "orange" -> color = "warning"
        else -> throw IllegalArgumentException("Invalid color")
    }

    return "<h4><span class=\"label label-$color\">${f.groupValues[2]}</h4>"
}

fun glyphiconSpan(iconName: String): String {
    return "<span class=\"glyphicon glyphicon-$iconName\" aria-hidden=\"true\"></span>"
}
