/*
 * Renders a list item match as a row: a no-wrap word cell, then a text cell.
 */
package app.knowledge

object RowFormatter : (MatchResult) -> CharSequence  {
    override fun invoke(f: MatchResult): CharSequence =
        "<tr><td class=\"text-nowrap\">" + f.groupValues[1] + "</td><td>" + f.groupValues[2] + "</td></tr>"
}
