/*
 * Reacts to page selection in the posts pager by clearing the old snackbar, notifying the host and
 * starting an image check for the new post.
 */
package app.ui.swipe;

import androidx.viewpager.widget.ViewPager;

public class PagerChangeListener implements ViewPager.OnPageChangeListener {

	public final PostsFragment fragment;

	public PagerChangeListener(final PostsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (fragment.snackbar != null) {
			fragment.snackbar.dismiss();
			fragment.snackbar = null;
		}
		// Page 0 gets neither the host callback nor a PostLoadTask.
		if (position != 0) {
			fragment.host.onPageChanged(position);
			// doInBackground reads these back in this order, site id as args[0] and post id as
			// args[1].
			fragment.new PostLoadTask().execute(fragment.siteExternalId, fragment.posts.get(position).postId);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

}
