/*
 * Turns fling gestures on a view into four direction hooks for subclasses to override. onTouch
 * feeds every event to a GestureDetector. Its listener classifies a fling by the axis with the
 * larger movement and calls the matching hook only when both distance and speed pass the
 * thresholds.
 */
package media.talkative.mobify.utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;

    public SwipeTouchListener(Context context) {
        super();
        this.detector = new GestureDetector(context, new SwipeGestureListener());
    }

    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        return detector.onTouchEvent(motionEvent);
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits are strict: the distance in pixels and the velocity in pixels per second
         * must each exceed 100.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent motionEventStart, final MotionEvent motionEventEnd,
                               final float velocityX, final float velocityY) {
            boolean result = false;

            try {
                final float deltaY = motionEventEnd.getY() - motionEventStart.getY();
                final float deltaX = motionEventEnd.getX() - motionEventStart.getX();

                // Example: start (0,0), end (150,40) and velocityX 500 give |dx| 150 > |dy| 40,
                // with both distance and speed above 100 and dx positive, so onSwipeRight runs and
                // true is returned.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (deltaX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result=true;
                    }
                } else if (Math.abs(deltaY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (deltaY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result=true;
                }
            } catch (final Exception exception) {
                exception.printStackTrace();
            }

            return result;
        }
    }
}
