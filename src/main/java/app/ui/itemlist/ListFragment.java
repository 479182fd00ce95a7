/*
 * Shows the posts of one site, named by the ARG_SITE_EXTERNAL_ID argument, in a RecyclerView and
 * lets the user swipe some rows away. The host context must implement ListInteractionListener.
 * That listener supplies the database, display settings and summary row, and receives clicks,
 * snackbars and freshness changes. onCreateView, and later loadItems, start a LoadItemsTask that
 * builds the row list off the main thread and installs a new ItemAdapter over it. A swipe removes
 * the row through SwipeDeleteCallback, and a DeleteItemTask then writes the new freshness.
 * onAttach must run before either task, since both use listener.
 */
package app.ui.itemlist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.CategoryInfo;
import app.model.Post;

import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.R;
import com.kd.quickinfo.SiteActivity;

import app.util.DbUtils;

import java.util.List;
import java.util.Locale;

public class ListFragment extends Fragment {

	private static final String ARG_SITE_EXTERNAL_ID = "ARG_SITE_EXTERNAL_ID";
	/**
	 * Read from the arguments in onCreate; stays 0 when none were set.
	 */
	public long siteExternalId;
	/**
	 * Set in onAttach and cleared in onDetach; LoadItemsTask uses it as the Activity that holds
	 * R.id.list.
	 */
	public Context context;
	public ListInteractionListener listener;
	public List<Post> items;
	public LinearLayoutManager layoutManager;
	public ItemAdapter adapter;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			siteExternalId = getArguments().getLong(ARG_SITE_EXTERNAL_ID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_item_list, container,
				false);

		// Set the layout manager and swipe handling
		if (view instanceof RecyclerView) {
			// A layout manager serves one RecyclerView, so a recreated view gets a new one.
			layoutManager = new LinearLayoutManager(view.getContext(),
					LinearLayoutManager.VERTICAL, false);
			((RecyclerView) view).setLayoutManager(layoutManager);
			// Drag flags UP and DOWN are passed, but onMove refuses every move, so only left and
			// right swipes act.
			SwipeDeleteCallback delCallback = new SwipeDeleteCallback(this,
					ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT
							| ItemTouchHelper.RIGHT);
			ItemTouchHelper helper = new ItemTouchHelper(delCallback);
			helper.attachToRecyclerView((RecyclerView) view);
		}

		// First load carries no saved scroll state; loadItems passes one when restoring.
		new LoadItemsTask(null).execute(siteExternalId);
		return view;
	}

	public class LoadItemsTask extends AsyncTask<Long, Void, List<Post>> {
		public final Parcelable restoredState;
		public List<Post> recentItems;

		public LoadItemsTask(Parcelable restoredState) {
			this.restoredState = restoredState;
		}

		@Override
		public List<Post> doInBackground(Long... siteExternalIds) {
			SQLiteDatabase db = listener.getDatabaseHelper()
					.getReadableDatabase();
			// Rows end up in this order, e.g. with a summary, three posts and two recent items: 0
			// summary, 1 artificial post, 2 to 4 posts, 5 the 'more' entry, 6 and 7 recent items.
			List<Post> result = DbQueries.queryPostsExcludingSettings(siteExternalIds[0],
					"created", db);

			String notes = listener.getDisplayConfig().notes;
			// An empty notes string falls back to the R.string.more text; either label gets a
			// trailing ellipsis.
			String moreLabel = "".equals(notes) ? getString(R.string.more)
					: notes;
			Post more = new Post(-2, moreLabel + "\u2026", 1);
			result.add(more);

			result.add(0, SiteActivity.createArtificialPost(context));

			// Recent items in the trash
			String freshCondition = String.format(Locale.US, " AND %s IN (%d, %d)",
					"freshness_trail", 3, 2);
			// Combines the type 10 selection with " AND freshness_trail IN (3, 2)"; Locale.US
			// keeps the digits ASCII in the SQL.
			String condition = DbQueries.typeSelection(10)
					+ freshCondition;
			recentItems = DbQueries.queryFreshnessPosts(siteExternalIds[0], condition,
					"created DESC", db);
			result.addAll(recentItems);

			Post summaryItem = listener.getSummaryItem();
			if (summaryItem != null)
				result.add(0, summaryItem);

			return result;
		}

		@Override
		public void onPostExecute(List<Post> posts) {
			super.onPostExecute(posts);
			// Runs on the main thread, so replacing items and adapter here does not race the swipe
			// code.
			items = posts;

			if (context != null) {
				RecyclerView view = ((Activity) context)
						.findViewById(R.id.list);

				if (view != null) {
					// Each load makes a new adapter instead of notifying the old one, so the whole
					// list is rebound.
					adapter = new ItemAdapter(items, listener);
					view.setAdapter(adapter);
				}

				if (!recentItems.isEmpty()) {
					Snackbar snackbar = DbUtils.showGotItHint("GOT_IT_SWIPE_TO_REMOVE",
							getActivity().findViewById(R.id.list),
							ListFragment.this.getString(R.string.swipe_to_remove_new_edits),
							context);
					listener.showSnackbar(snackbar);
				}

				// Restore scrollY
				if (restoredState != null && layoutManager != null) {
					// Applied after the adapter is set, so the saved scroll position refers to the
					// new rows.
					layoutManager.onRestoreInstanceState(restoredState);
				}
			}
		}
	}

	public class DeleteItemTask extends AsyncTask<Post, Void, Void> {
		public final boolean trailMode;
		public Post item;

		public DeleteItemTask(int direction) {
			// A right swipe writes 1; a left swipe, or any other direction, writes 0.
			trailMode = direction == ItemTouchHelper.RIGHT;
		}

		@Override
		public Void doInBackground(Post... items) {
			// Kept on the task so onPostExecute reports the same post; AsyncTask makes fields set
			// in doInBackground visible there.
			item = items[0];
			int newFreshness = getFreshness();

			SQLiteDatabase db = listener.getDatabaseHelper()
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("freshness", newFreshness);
			// Both columns take the same value, so the post no longer matches the freshness_trail
			// 3 or 2 recent query on the next load.
			cv.put("freshness_trail", newFreshness);
			DbQueries.updatePost(siteExternalId, item.postId, cv, db);
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			int newFreshness = getFreshness();
			// Runs after the database write has finished, on the main thread.
			listener.updateFreshness(item.postId, newFreshness);
		}

		public final int getFreshness() {
			return trailMode ? 1 : 0;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time rather than at the first listener call.
		if (context instanceof ListInteractionListener) {
			listener = (ListInteractionListener) context;
			this.context = context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnListFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// A LoadItemsTask that ends after this finds no context and shows nothing.
		context = null;
		listener = null;
	}

	/**
	 * Reloads the list and then applies restoredState to the layout manager.
	 */
	public void loadItems(Parcelable restoredState) {
		new LoadItemsTask(restoredState).execute(siteExternalId);
	}

	/**
	 * Callbacks the host provides; the fragment keeps no database or display state of its own.
	 */
	public interface ListInteractionListener {
		void showSnackbar(Snackbar snackbar);

		void onItemClicked(Post item);

		void updateFreshness(long postId, int newFreshness);

		Post getSummaryItem();

		CategoryInfo getDisplayConfig();

		DatabaseHelper getDatabaseHelper();
	}
}
