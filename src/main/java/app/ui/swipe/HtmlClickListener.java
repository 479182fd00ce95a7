/*
 * Click handler that opens a post's raw HTML content in JavascriptEnabledTempViewActivity;
 * PostsFragment uses it as the action of its image snackbar.
 */
package app.ui.swipe;

import android.content.Intent;
import android.view.View;

import app.model.Post;
import com.kd.quickinfo.ui.magicview.JavascriptEnabledTempViewActivity;

public class HtmlClickListener implements View.OnClickListener {

	public final PostsFragment fragment;
	public final Post post;

	public HtmlClickListener(final PostsFragment fragment, final Post post) {
		this.fragment = fragment;
		this.post = post;
	}

	@Override
	public void onClick(View v) {
		// Uses the fragment's context captured in onAttach, so the fragment must be attached.
		final Intent intent = new Intent(fragment.context, JavascriptEnabledTempViewActivity.class);
		intent.putExtra("HTML", post.content);
		fragment.startActivity(intent);
	}
}
