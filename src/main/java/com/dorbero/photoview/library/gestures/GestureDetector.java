package com.dorbero.photoview.library.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a view detector
 *
 */
public interface GestureDetector {

    /**
     * Returns whether the event was handled.
     */
    boolean onTouchEvent(MotionEvent ev);

    void setOnGestureListener(OnGestureListener listener);

    boolean isScaling();
}
