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
import androidx.viewpager.widget.ViewPager;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.model.Post;
import app.ui.html.ContentChecker;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.kd.quickinfo.R;

import storage.DbUtils;

import f.k.a.j;
import f.k.a.r;

import g.b.a.a.g0.n;

import java.util.List;

public class PostsFragment extends Fragment {

	public Context context;
	public long siteExternalId;
	public ViewPager viewPager;
	public int initialPosition;
	public List<Post> posts;
	public PostPagerAdapter pagerAdapter;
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
	public void B() {
		super.B();
		host.onHostStopped();
	}

	@Override
	public void x() {
		super.x();
		// Dismiss the snackbar if it is still being shown
		if (snackbar != null && n.b().a(snackbar.s)) {
			snackbar.b();
		}
	}

	public static PostsFragment.FragmentHost getHost(final PostsFragment fragment) {
		return fragment.host;
	}

	public static long getSiteExternalId(final PostsFragment fragment) {
		return fragment.siteExternalId;
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		posts = host.getPosts();
		pagerAdapter = new PostPagerAdapter(s);
		final View rootView = inflater.inflate(R.layout.fragment_swipe_posts, container, false);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		viewPager.a(new PagerChangeListener(this));
		viewPager.setAdapter(pagerAdapter);
		viewPager.a(initialPosition, false);
		return rootView;
	}

	@Override
	public void b(Bundle savedInstanceState) {
		super.b(savedInstanceState);
		if (g_4 != null) {
			siteExternalId = g_4.getLong("ARG_SITE_EXTERNAL_ID");
			initialPosition = g_4.getInt("mInitialPosition");
			javascript = g_4.getString("js");
		}
	}

	@Override
	public void a(Context context) {
		super.a(context);
		this.context = context;
		if (context instanceof FragmentHost) {
			host = (FragmentHost) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement ActivityFragmentInterface");
		}
	}

	public class PostPagerAdapter extends r {

		public PostPagerAdapter(final j fm) {
			super(fm);
		}

		@Override
		public int a() {
			return posts.size();
		}

		@Override
		public CharSequence a(int position) {
			return posts.get(position).title;
		}

	}

	public class PostLoadTask extends AsyncTask<Long, Void, Post> {

		@Override
		protected Post doInBackground(Long... args) {
			SQLiteDatabase rdb = getHost(PostsFragment.this).getDatabaseHelper().getWritableDatabase();
			final Post post = DbQueries.findPost(args[0], args[1], rdb);
			DbUtils.updatePost(post, rdb);
			return post;
		}

		@Override
		protected void onPostExecute(Post post) {
			super.onPostExecute(post);
			if (ContentChecker.containsImages(post.content)) {
				snackbar = Snackbar.a(viewPager, R.string.contains_images, BaseTransientBottomBar.LENGTH_INDEFINITE);
				snackbar.a(R.string.play, new HtmlClickListener(PostsFragment.this, post));
				snackbar.c(Color.CYAN);
				snackbar.k();
			}
		}

	}

}
