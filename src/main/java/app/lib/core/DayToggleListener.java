/*
 * On every day-of-week toggle it reads all the toggles from UserConfigActivity, encodes them with
 * encodeDays, and gives the value to a new SavePlayMaskTask, so the stored week always matches
 * every toggle.
 */
package app.lib.core;

import android.widget.CompoundButton;

import com.kd.quickinfo.UserConfigActivity;

public class DayToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final UserConfigActivity activity;

    public DayToggleListener(UserConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any day toggled stores the whole week again.
        activity.new SavePlayMaskTask().execute(
                activity.encodeDays(UserConfigActivity.getDayToggles(activity)));
    }
}
