/*
 * Runs when SiteActivity's content fade ends and sets contentContainer's visibility from
 * showProgress, so the view changes state only after the fade has finished.
 */
package app.lib.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.kd.quickinfo.SiteActivity;

public class ContentFadeListener extends AnimatorListenerAdapter {

    public final SiteActivity activity;
    /**
     * True when the fade hides the content behind the progress view; false when the content comes
     * back.
     */
    public final boolean showProgress;

    public ContentFadeListener(SiteActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The content stays hidden while the progress view is shown.
        activity.contentContainer.setVisibility(showProgress ? View.GONE : View.VISIBLE);
    }
}
