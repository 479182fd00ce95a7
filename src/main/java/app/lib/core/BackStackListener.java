/*
 * Listens to SiteActivity's fragment back stack and calls onFragmentStopped each time the stack
 * empties, which restores the site list.
 */
package app.lib.core;

import androidx.fragment.app.FragmentManager;

import com.kd.quickinfo.SiteActivity;

public class BackStackListener implements FragmentManager.OnBackStackChangedListener {

    /**
     * The activity whose fragment manager is checked on every back-stack change.
     */
    public final SiteActivity activity;

    public BackStackListener(SiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        // Once the last post page is popped, the site list shows again outside full screen.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.onFragmentStopped();
        }
    }
}
