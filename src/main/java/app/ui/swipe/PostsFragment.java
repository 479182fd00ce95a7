/*
 * Shows a site's posts as a swipeable pager of ArticleFragments and offers to replay posts that
 * contain images. The hosting activity supplies the database helper and the post list through
 * FragmentHost, and it is told when the fragment stops or the page changes. Each page selection
 * starts a PostLoadTask, which reads the post off the main thread; if that post is still on screen
 * and has images, a snackbar appears whose action opens the HTML viewer. The snackbar is kept in a
 * field so that page changes and view destruction can dismiss it.
 */
package app.ui.swipe;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.ui.html.ContentChecker;
import app.ui.web.ArticleFragment;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.R;

import app.util.DbUtils;

import java.util.List;

public class PostsFragment extends Fragment {

	public Context context;
	public long siteExternalId;
	public ViewPager viewPager;
	public int initialPosition;
	/**
	 * Taken from the host in onCreateView; pager positions index straight into this list.
	 */
	public List<Post> posts;
	public PostPagerAdapter pagerAdapter;
	/**
	 * Holds only the latest image prompt; PagerChangeListener and onDestroyView dismiss it.
	 */
	public Snackbar snackbar;
	public String javascript;

	public FragmentHost host;

	public interface FragmentHost {
		DatabaseHelper getDatabaseHelper();
		void onHostStopped();
		void onPageChanged(final int position);
		List<Post> getPosts();
	}

	public PostsFragment() {
		super();
	}

	@Override
	public void onStop() {
		super.onStop();
		host.onHostStopped();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismiss the snackbar if it is still being shown
		if (snackbar != null && snackbar.isShownOrQueued()) {
			snackbar.dismiss();
		}
	}

	/**
	 * Static accessor that PostLoadTask uses to reach the host's database helper.
	 */
	public static PostsFragment.FragmentHost getHost(final PostsFragment fragment) {
		return fragment.host;
	}

	public static long getSiteExternalId(final PostsFragment fragment) {
		return fragment.siteExternalId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		posts = host.getPosts();
		pagerAdapter = new PostPagerAdapter(getChildFragmentManager());
		final View rootView = inflater.inflate(R.layout.fragment_swipe_posts, container, false);
		viewPager = rootView.findViewById(R.id.pager);
		// The listener is added before setCurrentItem, so a nonzero initial position fires
		// onPageSelected and runs the image check for that page.
		viewPager.addOnPageChangeListener(new PagerChangeListener(this));
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(initialPosition, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, or when a key is missing, the id and position stay 0 and javascript
		// stays null.
		if (getArguments() != null) {
			siteExternalId = getArguments().getLong("ARG_SITE_EXTERNAL_ID");
			initialPosition = getArguments().getInt("mInitialPosition");
			javascript = getArguments().getString("js");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// The host must be the attached context itself; any other context fails fast here.
		if (context instanceof FragmentHost) {
			host = (FragmentHost) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ActivityFragmentInterface");
		}
	}

	public class PostPagerAdapter extends FragmentStatePagerAdapter {

		public PostPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return posts.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return posts.get(position).title;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fresh ArticleFragment keyed by site id and post id, and flagged as
			// coming from the swipe view.
			ArticleFragment fragment = new ArticleFragment();
			Bundle args = new Bundle();
			args.putLong("param1", siteExternalId);
			args.putLong("param2", posts.get(position).postId);
			args.putString("js", javascript);
			args.putBoolean("ARG_FROM_SWIPE_VIEW", true);
			fragment.setArguments(args);
			return fragment;
		}

	}

	public class PostLoadTask extends AsyncTask<Long, Void, Post> {

		@Override
		protected Post doInBackground(Long... args) {
			// Runs off the main thread; the post is prepared with the same database before it is
			// handed to onPostExecute.
			SQLiteDatabase db = getHost(PostsFragment.this).getDatabaseHelper().getWritableDatabase();
			final Post post = DbQueries.findPost(args[0], args[1], db);
			DbUtils.preparePost(post, db);
			return post;
		}

		@Override
		protected void onPostExecute(Post post) {
			super.onPostExecute(post);
			// A page swiped past before its load ended gets no snackbar on the page shown now.
			if (post.postId == posts.get(viewPager.getCurrentItem()).postId
					&& ContentChecker.containsImages(post.content)) {
				// Indefinite length keeps it visible until the next page selection or view
				// destruction dismisses it.
				snackbar = Snackbar.make(viewPager, R.string.contains_images, BaseTransientBottomBar.LENGTH_INDEFINITE);
				snackbar.setAction(R.string.play, new HtmlClickListener(PostsFragment.this, post));
				snackbar.setActionTextColor(Color.CYAN);
				snackbar.show();
			}
		}

	}

}
