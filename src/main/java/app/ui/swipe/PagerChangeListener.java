package app.ui.swipe;

import androidx.viewpager.widget.ViewPager;

public class PagerChangeListener implements ViewPager.j {

	public final PostsFragment fragment;

	public PagerChangeListener(final PostsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(int i, float v, int i1) {

	}

	@Override
	public void a(int position) {
		if (fragment.snackbar != null) {
			fragment.snackbar.b();
			fragment.snackbar = null;
		}
		if (position != 0) {
			fragment.host.onPageChanged(position);
			fragment.new PostLoadTask().execute(fragment.siteExternalId, fragment.posts.get(position).postId);
		}
	}

	@Override
	public void b(int i) {

	}

}
