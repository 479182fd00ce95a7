/*
 * Turns each box in the content that matches MarkupPatterns.BOX_PATTERN into an HTML alert block,
 * reading a color from group 1 and the message from group 2. White gives a plain panel, and the
 * other colors give alert classes. Text between and after the matches is copied unchanged.
 */
package app.main.core.features.alerts;

import app.util.MarkupPatterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlertFormatter {

    public String formatAlerts(String content) {

        // Content without "!!" comes back as is, so the regex is never compiled or run for it.
        if (! content.contains("!!")) {
            return content;
        }

        Matcher matcher = Pattern.compile(MarkupPatterns.BOX_PATTERN,
                Pattern.CASE_INSENSITIVE).matcher(content);
        StringBuffer alerts = new StringBuffer();
        while (matcher.find()) {
            String color = matcher.group(1).toLowerCase();
            String message = matcher.group(2);
            String replacement;

            if ("white".equals(color)) {
                replacement = String.format("<div class=\"panel panel-default\">" +
                        " <div class=\"panel-body\">%s</div>" +
                        " </div>", message);
            }
            else {
                String type;

                if ("green".equals(color)) {
                    type = "success";
                }
                else if ("blue".equals(color)) {
                    type = "info";
                }
                else if ("yellow".equals(color)) {
                    type = "warning";
                }
                else {
                    // Any color other than white, green, blue or yellow, for example "red" or
                    // "purple", is shown with the danger style.
                    type = "danger";
                }
                replacement = String.format("<div class=\"alert alert-%s\" role=\"alert\">%s</div>", type, message);
            }

            // appendReplacement would read "$" as a group reference and "\\" as an escape, so both
            // are quoted first.
            replacement = Matcher.quoteReplacement(replacement);
            matcher.appendReplacement(alerts, replacement);
        }
        // appendTail copies the text after the last box; without it everything after the final
        // match would be lost.
        matcher.appendTail(alerts);
        return alerts.toString();
    }
}
