/*
 * Checks that formatAll lists every reminder date form of one day in a fixed order, and that
 * DateValidator accepts each form, so the forms a reminder can be written in and the forms the
 * validator knows stay in step.
 */
package app.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

import app.main.core.features.dates.DateValidator;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

	@Test
	public void formatAllGivesTheDaysReminderFormsInPatternOrder() {
		// Tuesday 9 January 2024, the month's second Tuesday
		String[] forms = DateFormatter.formatAll(new GregorianCalendar(2024, 0, 9, 15, 30).getTime());
		// The ninth falls in the month's second run of seven days, which gives "2-tue". The hour
		// and minute play no part, and "." is the every-day form.
		assertArrayEquals(new String[]{"2-tue", "2-tue-jan", "9", "tue", "9-jan", "9-jan-24", "9-jan-2024", "."}, forms);
		// A reminder written in any of these forms is no date error
		for (String form : forms) {
			assertTrue(form, new DateValidator().isValidDate(form));
		}
	}
}
