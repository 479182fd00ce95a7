/*
 * Sends the site form when its field's keyboard action is Go, Done or a hardware Enter key-down,
 * calling AcquireSiteActivity.submitSite as the form's button does; the listener keeps the
 * activity it was built with.
 */
package app;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.kd.quickinfo.AcquireSiteActivity;

/**
 * The site field's IME action (or Enter) submits the form, as the button does.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {

    public final AcquireSiteActivity activity;

    public EditorActionListener(AcquireSiteActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The field's Go (or Done) key; Enter on a hardware keyboard comes as IME_NULL on key down and up.
        boolean enter = actionId == EditorInfo.IME_NULL && event != null && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || enter) {
            AcquireSiteActivity.submitSite(activity);
            // Returning true marks the action as handled, so the system skips its default handling
            // for it.
            return true;
        }
        // Every other action returns false and is left to the default handling, including the
        // key-up half of Enter, so one Enter press sends the form only once.
        return false;
    }
}
