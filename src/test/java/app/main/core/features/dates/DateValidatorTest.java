/*
 * Checks which date forms DateValidator accepts: a weekday, a numbered weekday, a day with month,
 * and a full date whose leap day is valid only in a leap year, with case ignored.
 */
package app.main.core.features.dates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateValidatorTest {

	@Test
	public void isValidDateRejectsWhatNoDateFormMatches() {
		DateValidator validator = new DateValidator();
		// Each form passes whatever its case, as "1-FRI" and "15-Mar" show.
		for (String form : new String[]{"Mon", "1-FRI", "15-Mar", "29-feb-2024"}) {
			assertTrue(form, validator.isValidDate(form));
		}
		// Out of range days, words, text after a date and an empty form (the "=" marker alone)
		for (String form : new String[]{"32", "30-feb", "29-feb-2023", "tomorrow", "15th", "mon-fri", ""}) {
			assertFalse(form, validator.isValidDate(form));
		}
	}
}
