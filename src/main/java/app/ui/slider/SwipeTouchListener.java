/*
 * Turns horizontal flings on the slider's web view into single moveDot steps and leaves other
 * touches to the web view.
 */
package app.ui.slider;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

public class SwipeTouchListener implements View.OnTouchListener {
    public final SliderFragment fragment;
    public GestureDetectorCompat gestureDetector;

    public SwipeTouchListener(SliderFragment sliderFragment) {
        this.fragment = sliderFragment;
        // Reads fragment.context, so it must be built after the fragment is attached.
        gestureDetector = new GestureDetectorCompat(fragment.context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false on down makes onTouch return false, so the web view still
                // handles the touch itself.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings covering more than 200 pixels horizontally count. A fling from x 800
                // to 500 moves 300 left and steps forward; one from 500 to 800 steps back.
                float diffAbs = Math.abs(e1.getRawX() - e2.getRawX());
                if (diffAbs > 200) {
                    SliderFragment.moveDotOf(SwipeTouchListener.this.fragment, e1.getRawX() > e2.getRawX() ? +1 : -1);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reports a click for every touch event passed in, not only for completed taps.
        v.performClick();
        return gestureDetector.onTouchEvent(event);
    }
}
