package com.dorbero.photoview.library;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dorbero.photoview.library.gestures.GestureDetector;
import com.dorbero.photoview.library.gestures.OnGestureListener;
import com.dorbero.photoview.library.gestures.ScaleDragDetector;

/**
 * Adds zoom (pinch, 1x to 3x) and pan (drag) to an ImageView: the picture is fitted in the view,
 * then the gestures move and scale it through the view's image matrix, never leaving a gap at an
 * edge it could cover.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	public static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector detector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		detector = new ScaleDragDetector(imageView.getContext());
		detector.setOnGestureListener(this);
		if (imageView instanceof PhotoView) {
			((PhotoView) imageView).attacher = this;
		}
		update();
	}

	/** the zoom on top of the fitted picture */
	public float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** fits the current picture in the view again, unzoomed */
	public void update() {
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth(), h = imageView.getHeight();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public void onGlobalLayout() {
		update();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public void onDrag(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		apply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// the drag before it has already moved the picture
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * scaleFactor));
		float f = target / getScale();
		suppMatrix.postScale(f, f, focusX, focusY);
		apply();
	}

	/** keeps the picture over the view (centred where it is smaller) and shows it */
	private void apply() {
		Drawable d = imageView.getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			suppMatrix.postTranslate(shift(rect.left, rect.right, imageView.getWidth()),
					shift(rect.top, rect.bottom, imageView.getHeight()));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
