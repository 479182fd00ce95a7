/*
 * Rewrites post HTML into a Bootstrap 3 page using regex and string replacement. prepareHtml wraps
 * the converted body in a head that links the Bootstrap and Chartist styles and adds the divider
 * and closing tags. It then runs buildCardsLayout last, because the cards close at that divider.
 * The other functions are standalone steps, and only the card colours vary between calls.
 */
@file:JvmName("HtmlTransformsKt")

package app.knowledge

import app.main.core.features.alerts.AlertFormatter
import app.markup.ChartPreprocessor
import app.util.MarkupPatterns
import java.util.Locale

val UL_OPEN_PATTERN = Regex("<\\s*(u|o)l[^>]*>")
val UL_CLOSE_PATTERN = Regex("<\\s*/\\s*(u|o)l\\s*>")
/**
 * Group 1 is the first word and group 2 the rest of the item, so '<li>API Application
 * interface</li>' gives 'API' and 'Application interface'; one-word items or items with inner tags
 * don't match and stay li elements inside the table.
 */
val LI_ITEM_PATTERN = Regex("<\\s*li\\s*>\\s*([^\\s<]+)\\s+([^<]+)\\s*<\\s*/\\s*li\\s*>")
val SEE_LINK_PATTERN = Regex(">See</a>", RegexOption.IGNORE_CASE)
const val TAG_CONTENTS = "[^>]+"
/**
 * Group 1 runs through the whitespace before src and group 2 is 'src=', so a replacement can act
 * on the attribute alone; 'srcset=' does not match here.
 */
@JvmField val IFRAME_IMG_SRC_PATTERN = Regex("""(<(?:iframe|img)$TAG_CONTENTS\s+)(src\s*=)""", RegexOption.IGNORE_CASE)
@JvmField val IFRAME_IMG_SRCSET_PATTERN = Regex("""(<(?:iframe|img)$TAG_CONTENTS\s+)(srcset\s*=)""", RegexOption.IGNORE_CASE)
@JvmField val IFRAME_RESPONSIVE_PATTERN = Regex("""(<iframe $TAG_CONTENTS)(embed-responsive-item)""", RegexOption.IGNORE_CASE)
@JvmField val IMG_RESPONSIVE_PATTERN = Regex("""(<img $TAG_CONTENTS)(img-responsive)""", RegexOption.IGNORE_CASE)


fun formatDefinitionList(html: String): String {
    var html = html
    html = html.replace(UL_OPEN_PATTERN, "<table class=\"table table-striped table-bordered table-condensed\">")
    html = html.replace(UL_CLOSE_PATTERN, "</table>")
    return html.replace(LI_ITEM_PATTERN, RowFormatter)
}


/**
 * Inserts the attributes before the anchor's closing '>', so '<a href="x">See</a>' becomes '<a
 * href="x" class="btn btn-default btn-xs" role="button">See</a>'.
 */
fun addSeeButtonClass(h: String): String {
    return h.replace(SEE_LINK_PATTERN, " class=\"btn btn-default btn-xs\" role=\"button\">See</a>")
}





/**
 * The input comes back unchanged unless a '!! cards' paragraph exists; only the first one splits,
 * and the text before it is kept.
 */
fun buildCardsLayout(html: String): String {
    val splitPattern = Regex("<p>\\s*!!\\s*cards\\s*</p>", RegexOption.IGNORE_CASE)
    if (!splitPattern.containsMatchIn(html)) return html
    val hrPattern = Regex("""<\s*hr\s*/?\s*>""", RegexOption.IGNORE_CASE)
    val halves = splitPattern.split(html, 2)
    // Everything after the marker is cut at each hr, so the last card also holds the divider and
    // the closing tags.
    val items = hrPattern.split(halves[1])
    val html2 = StringBuffer("<div class=\"container-fluid\"><div class=\"row\">")
    val alerts = mutableListOf("success", "warning", "info", "danger")
    // The colours are shuffled on each call, then cycled by i % 4, so any four consecutive cards
    // have distinct colours.
    alerts.shuffle()
    for ((i, card) in items.withIndex()) {
        html2.append("<div class=\"alert alert-${alerts[i % 4]}\" role=\"alert\"> <button type=\"button\" class=\"close\" data-dismiss=\"alert\" aria-label=\"Close\"><span aria-hidden=\"true\">&times;</span></button>")
        html2.append(card)
        html2.append(if (items.size - i == 1) "" else "</div>")
    }
    var html22 = html2.toString()
    // This literal must equal OPTION_DIVIDER; the three closing divs end the still-open last card,
    // the row and the container just before it.
    html22 = Regex("<div  class=\"text-center\"><span class=\"glyphicon glyphicon-option-horizontal\" aria-hidden=\"true\"></span></div>")
        .replaceFirst(html22, "</div></div></div><div  class=\"text-center\"><span class=\"glyphicon glyphicon-option-horizontal\" aria-hidden=\"true\"></span></div>")
    val scriptPattern = Regex("</script>\\s*</body>\\s*</html>", RegexOption.IGNORE_CASE)
    // The close buttons rely on Bootstrap's script, which is added before a bare '</body></html>'
    // unless a script already ends the page.
    val injectedHtml = if (scriptPattern.containsMatchIn(html22)) html22 else
        html22.replace("</body></html>", "<script src=\"bootstrap-3.3.7/lib/jquery-1.12.4.min.js\"></script><script src=\"bootstrap-3.3.7/js/bootstrap.min.js\"></script></body></html>")
    return "${halves[0]} $injectedHtml"
}
const val HEAD_END_TAG = "</head>"
@JvmField val BRIGHT_TITLE_PATTERN = Regex(MarkupPatterns.COLOR_MARKER_PATTERN, RegexOption.IGNORE_CASE)


fun progressBar(type: String, msg: String): String {
    return buildString {
        append("<div class=\"progress\" style=\"height: 32px;\"> <div class=\"progress-bar progress-bar-$type progress-bar-striped active\" " +
                "role=\"progressbar\" aria-valuenow=\"100\" aria-valuemin=\"0\" aria-valuemax=\"100\" style=\"width: 100%\"> " +
                "<span class=\"sr-only\">100% Complete</span><strong>$msg</strong></div></div>")
    }
}
/**
 * Group 1 is a colour, matched lower-cased, and group 2 the text, so 'SkyBlue' and 'Note' give a
 * label-info label; any other colour throws IllegalArgumentException.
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

    return "<h4><span class=\"label label-$color\">${f.groupValues[2]}</span></h4>"
}

fun glyphiconSpan(iconName: String): String {
    return "<span class=\"glyphicon glyphicon-$iconName\" aria-hidden=\"true\"></span>"
}

/** The divider after the content; ArticleFragment puts the link buttons after it. */
private val OPTION_DIVIDER = "<div  class=\"text-center\">${glyphiconSpan("option-horizontal")}</div>"
/**
 * No whitespace is allowed between the marks, so in '!!red-box !!warning-sign!!' only
 * '!!warning-sign!!' matches.
 */
private val GLYPH_PATTERN = Regex("!!([\\w-]+)!!")
/**
 * A colour marker paragraph ("<p>!!red# text</p>") left after the error scan: group 1 is the
 * paragraph opening, so the marker goes and the text stays.
 */
@JvmField val MATCH_GROUP_PATTERN = Regex("(<\\s*p[^>]*>)\\s*!!\\s*(?:grey|gray|blue|green|skyblue|orange|red)#\\s*", RegexOption.IGNORE_CASE)
private val CLASS_ATTRIBUTE_PATTERN = Regex("""\s+class\s*=\s*(["'])(.*?)\1""", RegexOption.IGNORE_CASE)
private val IMG_TAG_PATTERN = Regex("<img\\b[^>]*>", RegexOption.IGNORE_CASE)
/**
 * The match is lazy and spans lines, so each iframe ends at its own closing tag.
 */
private val IFRAME_TAG_PATTERN = Regex("(<iframe\\b[^>]*>)(.*?</iframe\\s*>)", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

fun transformToGlyphIcons(html: String): String {
    return html.replace(GLYPH_PATTERN) { glyphiconSpan(it.groupValues[1]) }
}

/**
 * The "!!" markup of a post: tables and charts first (their notices and links are markup too),
 * then boxes, then glyphs. Colour markers are left to the callers.
 */
fun convertMarkup(html: String): String {
    return transformToGlyphIcons(AlertFormatter().formatAlerts(ChartPreprocessor().process(html)))
}

/**
 * The post as a page: the bootstrap head, the converted body, the divider and a bare
 * "</body></html>". Cards are laid out last, as they close at the divider.
 */
fun prepareHtml(html: String): String {
    return buildCardsLayout("<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\">" +
            "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<link href=\"bootstrap-3.3.7/css/bootstrap.min.css\" rel=\"stylesheet\">" +
            "<link href=\"chartist/chartist.min.css\" rel=\"stylesheet\">" +
            HEAD_END_TAG + "<body>" + convertMarkup(html) + OPTION_DIVIDER + "</body></html>")
}

/** Puts the class first in the tag, ahead of src, merged with the tag's own classes. */
private fun addClass(tag: String, name: String, cssClass: String): String {
    val classes = CLASS_ATTRIBUTE_PATTERN.find(tag)?.groupValues?.get(2)
    // Strips '<' and the name, then the first class attribute, so '<img src="a.png"
    // class="round">' leaves ' src="a.png">' and becomes '<img class="img-responsive round"
    // src="a.png">'.
    val rest = CLASS_ATTRIBUTE_PATTERN.replaceFirst(tag.substring(name.length + 1), "")
    return "<$name class=\"$cssClass${if (classes.isNullOrBlank()) "" else " $classes"}\"$rest"
}

/**
 * Images get img-responsive and iframes embed-responsive-item inside a 16:9 embed-responsive
 * box, the classes the lazy-load patterns look for.
 */
fun cleanUpHtml(html: String): String {
    val html2 = html.replace(IMG_TAG_PATTERN) { addClass(it.value, "img", "img-responsive") }
    // Each iframe, body included, ends up inside one 16:9 box div.
    return html2.replace(IFRAME_TAG_PATTERN) {
        "<div class=\"embed-responsive embed-responsive-16by9\">" +
                addClass(it.groupValues[1], "iframe", "embed-responsive-item") + it.groupValues[2] + "</div>"
    }
}

fun alert(type: String, text: String): String {
    return "<div class=\"alert alert-$type\" role=\"alert\">$text</div>"
}
