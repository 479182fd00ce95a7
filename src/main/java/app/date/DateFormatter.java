/*
 * Formats one date with every pattern in DateValidator.DATE_PATTERNS and returns the lower-cased
 * strings in pattern order.
 */
package app.date;

import app.main.core.features.dates.DateValidator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    public static String patterns[] = DateValidator.DATE_PATTERNS;

    public static String[] formatAll(Date date) {
        // One formatter in the default locale is reused, re-pointed by applyPattern on each pass.
        SimpleDateFormat format = new SimpleDateFormat();
        String output[] = new String[patterns.length];
        for (int i = 0; i < patterns.length; i++) {
            format.applyPattern(patterns[i]);
            output[i] = format.format(date).toLowerCase();
        }
        return output;
    }
}
