package pt.carbo.mobile.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a view's touches, through a GestureDetector, into a horizontal fling
 * left or right, a single tap or a long press; the caller overrides the callbacks it needs.
 */
public class MySwipeGestureListner implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector _gestureDetector;

    public MySwipeGestureListner(Context ctx) {
        _gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onClick() {}

    public void onLongClick() {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return _gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the gesture, or the detector never sees its end.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) return false;
            float dx = e2.getX() - e1.getX();
            // Only a mostly horizontal, long and fast enough move is a swipe.
            if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY()) || Math.abs(dx) < SWIPE_DISTANCE
                    || Math.abs(velocityX) < SWIPE_VELOCITY) return false;
            if (dx > 0) onSwipeRight();
            else onSwipeLeft();
            return true;
        }
    }
}
