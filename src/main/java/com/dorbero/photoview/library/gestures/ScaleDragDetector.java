package com.dorbero.photoview.library.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Detects pinch scaling (ScaleGestureDetector), one-finger drags past the touch slop and the fling
 * that ends a drag, and reports them to the OnGestureListener.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector scaleDetector;
	private final float touchSlop;
	private final float minFlingVelocity;
	private OnGestureListener listener;
	private VelocityTracker velocityTracker;
	private int activePointerId = -1;
	private float lastX, lastY;
	private boolean dragging;

	public ScaleDragDetector(Context context) {
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						listener.onScale(factor, detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = ev.getPointerId(0);
			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(ev);
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			int index = Math.max(0, ev.findPointerIndex(activePointerId));
			float x = ev.getX(index), y = ev.getY(index);
			float dx = x - lastX, dy = y - lastY;
			if (!dragging) {
				dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
			}
			if (dragging) {
				if (!isScaling()) {
					listener.onDrag(dx, dy);
				}
				lastX = x;
				lastY = y;
			}
			if (velocityTracker != null) {
				velocityTracker.addMovement(ev);
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			// the finger being followed is lifted: follow another one
			int index = ev.getActionIndex();
			if (ev.getPointerId(index) == activePointerId) {
				int other = index == 0 ? 1 : 0;
				activePointerId = ev.getPointerId(other);
				lastX = ev.getX(other);
				lastY = ev.getY(other);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (dragging && velocityTracker != null) {
				velocityTracker.addMovement(ev);
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity(), vy = velocityTracker.getYVelocity();
				if (Math.max(Math.abs(vx), Math.abs(vy)) >= minFlingVelocity) {
					listener.onFling(lastX, lastY, -vx, -vy);
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			activePointerId = -1;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		}
		return true;
	}
}
