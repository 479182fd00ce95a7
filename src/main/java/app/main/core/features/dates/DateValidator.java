/*
 * Counts a string as a date when any of the listed SimpleDateFormat patterns, applied strictly,
 * consumes all of it. Blocklist.contains answers with the same check.
 */
package app.main.core.features.dates;

import app.settings.filter.Blocklist;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class DateValidator implements Blocklist {

    public static final String[] DATE_PATTERNS = {
            "F-E", "F-E-MMM", "d", "E", "d-MMM", "d-MMM-yy",
            "d-MMM-yyyy", "."};
    public SimpleDateFormat format = new SimpleDateFormat();

    public DateValidator() {
        // Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them
        // into the next month.
        format.setLenient(false);
    }

    /**
     * Patterns are tried in order on the shared format. For "12-Jan-99", "d" stops at index 2 and
     * "d-MMM" stops at 6, but "d-MMM-yy" reaches index 9 and returns true.
     */
    public boolean isValidDate(String date) {

        for (String pattern : DATE_PATTERNS) {
            format.applyPattern(pattern);
            ParsePosition pos = new ParsePosition(0);
            format.parse(date, pos);

            // The whole string must be consumed, and an empty string is no date.
            if (pos.getIndex() > 0 && pos.getIndex() == date.length()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean contains(String name) {
        return isValidDate(name);
    }
}
