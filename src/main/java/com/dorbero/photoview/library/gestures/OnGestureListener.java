package com.dorbero.photoview.library.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    /**
     * focusX and focusY give the scaling centre point.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

}
