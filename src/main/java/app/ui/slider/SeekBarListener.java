/*
 * Forwards seek bar events to the slider fragment. Every progress change, whether from the user or
 * from code, relabels the text view, and releasing the thumb renders the facts at the final
 * position.
 */
package app.ui.slider;

import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final SliderFragment fragment;

    public SeekBarListener(SliderFragment sliderFragment) {
        this.fragment = sliderFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        SliderFragment.textViewOf(fragment).setText(SliderFragment.describeOf(fragment, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        SliderFragment.showInfoOf(fragment, seekBar.getProgress());
    }
}
