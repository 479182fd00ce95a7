/*
 * Checks the swipe handling of the post list: the list the fragment builds for a site, which rows
 * SwipeDeleteCallback lets be swiped, and the freshness marks that a left or right swipe leaves in
 * the post table. The site is opened with one plain post and two posts marked as new and as
 * edited. Each check waits for the database write before reading it back, and the list is laid out
 * again before rows are read.
 */
package app.ui.itemlist;

import static org.junit.Assert.assertEquals;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.kd.quickinfo.Host;
import com.kd.quickinfo.R;
import com.kd.quickinfo.SiteActivity;
import com.kd.quickinfo.SiteActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.db.DatabaseHelper;
import app.model.Post;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

	@Test
	public void swipingANewOrEditedPostClearsItsMark() throws Exception {
		Post fresh = new Post(104, 200001, 10, "Welcome", "<p>Hello</p>", "2024-01-05T12:00:00+00:00", "2024-01-05T12:00:00+00:00");
		// Freshness 3 marks a new post and 2 an edited one, the values iconForPriority shows as
		// new and edited.
		fresh.freshness = 3;
		Post edited = new Post(105, 200001, 10, "Changed", "<p>Again</p>", "2024-01-04T12:00:00+00:00", "2024-01-06T12:00:00+00:00");
		edited.freshness = 2;
		SiteActivity activity = SiteActivityTest.openSite("{\"mode\": 0}",
				new Post(202, 200001, 20, "About", "<p>Who we are</p>", "2024-01-02T08:00:00+00:00", "2024-01-02T08:00:00+00:00"),
				fresh, edited);
		RecyclerView list = activity.findViewById(R.id.list);
		Host.until(() -> list.getAdapter() != null);
		// The list is measured and laid out by hand, so its view holders exist before
		// findViewHolderForAdapterPosition looks them up.
		layout(list);
		// Overview, About, more, then the marked posts newest first
		assertEquals("Welcome", title(list, 3));
		assertEquals("Changed", title(list, 4));

		// The swipe handler the fragment attached to its list
		Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
		callbackField.setAccessible(true);
		// ItemTouchHelper adds itself to the list as an item decoration when attached, so
		// decoration 0 is the helper. Its private mCallback field holds the fragment's callback.
		SwipeDeleteCallback swipe = (SwipeDeleteCallback) callbackField.get(list.getItemDecorationAt(0));
		// Position 1 is the About post, which can't be swiped in either direction.
		assertEquals(0, swipe.getSwipeDirs(list, list.findViewHolderForAdapterPosition(1)));

		RecyclerView.ViewHolder welcome = list.findViewHolderForAdapterPosition(3);
		assertEquals(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, swipe.getSwipeDirs(list, welcome));
		// A left swipe on the new post sets freshness and freshness_trail both to 0 and drops the
		// post from the list. The edited post then moves up to position 3.
		swipe.onSwiped(welcome, ItemTouchHelper.LEFT);
		SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
		// The swipe's database write is waited for before the list is laid out again.
		Host.until(() -> marks(db, 104).equals("0/0"));
		layout(list);
		assertEquals(4, list.getAdapter().getItemCount());
		assertEquals("Changed", title(list, 3));

		// A right swipe leaves the post marked as seen
		swipe.onSwiped(list.findViewHolderForAdapterPosition(3), ItemTouchHelper.RIGHT);
		// A right swipe sets both values to 1 and also removes the post from the list, leaving
		// three rows.
		Host.until(() -> marks(db, 105).equals("1/1"));
		assertEquals(3, list.getAdapter().getItemCount());
	}

	private static String marks(SQLiteDatabase db, long postId) {
		// Gives freshness and freshness_trail of one post of the test site as
		// "freshness/freshness_trail", e.g. "0/0" after a left swipe.
		return DatabaseUtils.stringForQuery(db, "select freshness || '/' || freshness_trail from post"
				+ " where siteExternalId=200001 and postExternalId=?", new String[]{String.valueOf(postId)});
	}

	private static void layout(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static String title(RecyclerView list, int position) {
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content))
				.getText().toString();
	}
}
