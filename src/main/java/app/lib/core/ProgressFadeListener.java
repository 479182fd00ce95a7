/*
 * Runs when SiteActivity's progress fade ends and sets progressView's visibility from
 * showProgress; it is the counterpart of ContentFadeListener.
 */
package app.lib.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.kd.quickinfo.SiteActivity;

public class ProgressFadeListener extends AnimatorListenerAdapter {

    public final SiteActivity activity;
    /**
     * True when the progress view should stay visible; false when it goes away after the fade.
     */
    public final boolean showProgress;

    public ProgressFadeListener(SiteActivity activity, boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The progress view stays shown only while showProgress is set.
        activity.progressView.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }
}
