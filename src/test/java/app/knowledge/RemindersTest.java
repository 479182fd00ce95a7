/*
 * Checks how Reminders reads a reminders post. loadSortedReminders groups the list items by how
 * many days ahead they fall, and prependDateErrors puts a note listing the lines with no valid
 * date in front of the post. Dates are built relative to the current day through form, so the
 * tests hold whatever day they run on.
 */
package app.knowledge;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

	@Test
	public void markersAndDateFormsPickTheDayOfEachReminder() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// '-' shows a reminder only when it falls today or tomorrow, and '=' only when it falls
		// today, so the two marked lines that miss those days are left out. The uppercase weekday
		// shows that case is ignored.
		String lines = String.join("\n",
				"<li>. Every day</li>",
				"<li>=. Only today</li>",
				"<li>-" + form("E", 1) + " Due tomorrow</li>",
				"<li>-" + form("E", 2) + " Hidden: '-' is today and tomorrow</li>",
				"<li>=" + form("E", 1) + " Hidden: '=' is today</li>",
				"<li>" + form("E", 3).toUpperCase() + " In three days</li>",
				"<li>=0" + form("d-MMM", 0) + " Zero-padded</li>",
				"<li>0" + form("d", 7) + " A week ahead</li>",
				"<li>" + form("d", 9) + " Hidden: past the window</li>",
				"<li>xyz Hidden: no date</li>",
				"<li>NoText</li>");
		DbQueries.insertPosts(Collections.singletonList(
				new Post(1, 5, 10, "Reminders", "<ul>\n" + lines + "\n</ul>", "2024-01-01", "2024-01-01")), db);

		// A TreeMap keeps the day keys in ascending order, so the expected string does not depend
		// on the order in which loadSortedReminders returns them.
		Map<Integer, String> days = new TreeMap<>();
		Reminders.INSTANCE.loadSortedReminders(db).forEach((day, tasks) ->
				days.put(day, tasks.stream().map(t -> t.what).collect(Collectors.joining(", "))));

		// Keys count days from today, so 0 is today and 7 is a week ahead. Nothing past 7 appears,
		// because the line nine days ahead is dropped.
		assertEquals("{0=Every day, Only today, Zero-padded, 1=Due tomorrow, 3=In three days, 7=A week ahead}",
				days.toString());
	}

	@Test
	public void linesWithoutAValidDateAreListedAsErrors() {
		Post post = new Post(1, 5, 10, "reminders",
				"<ul>\n<li>. Fine</li>\n<li>xyz Unknown</li>\n<li>-fri Weekly</li>\n<li>32 Too late</li>\n<li>=05-jan Padded</li>\n</ul>", "", "");
		Reminders.INSTANCE.prependDateErrors(post);
		// Of the five lines only "xyz" and "32" fail, since "-fri" and the zero-padded day with
		// month are valid forms. Two errors give the plural heading, and the note lands just
		// before the list.
		assertEquals("<p>!!red-box !!warning-sign!! 2 Date errors: <br>xyz Unknown<br>32 Too late</p><ul>",
				post.content.substring(0, post.content.indexOf("<ul>") + 4));

		Post noList = new Post(2, 5, 10, "reminders", "<p>. Fine</p>", "", "");
		Reminders.INSTANCE.prependDateErrors(noList);
		// Without a bullet list the whole post counts as one error, in the singular form, placed
		// ahead of the original content.
		assertEquals("<p>!!red-box !!warning-sign!! 1 Date error: <br>Reminders must be as bullet list. Not found.</p><p>. Fine</p>",
				noList.content);
	}

	private static String form(String pattern, int daysAhead) {
		// Today's date moved by daysAhead, formatted in the default locale and lowercased as
		// reminders are written.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, daysAhead);
		return new SimpleDateFormat(pattern).format(day.getTime()).toLowerCase();
	}
}
