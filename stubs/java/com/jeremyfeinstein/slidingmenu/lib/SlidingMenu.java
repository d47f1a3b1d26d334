package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu UI library (no registry serves it): a menu laid behind the activity's
 * content; showMenu slides the content aside to reveal it, and a tap on the content slides it back.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private boolean open;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	/**
	 * setMode, setTouchModeAbove and setFadeDegree do nothing here. The library's SlidingMenu
	 * applies them: they set the menu's side, let a swipe open it and fade the menu while it
	 * slides.
	 */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
	}

	/** the width of the content left showing beside the open menu */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
	}

	public void setFadeDegree(float degree) {
	}

	/** moves the activity's content into this view, which takes its place in the window */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View view = content.getChildAt(0);
		content.removeView(view);
		above.addView(view);
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
	}

	/** no swipe gesture is read, so no view needs leaving out of one */
	public void addIgnoredView(View v) {
	}

	/**
	 * Opens at once with no slide animation and no swipe gesture, whereas the library animates the
	 * content aside and lets a swipe open it too.
	 */
	public void showMenu() {
		open = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(getWidth() - behindOffset);
		invalidate();
	}

	private void showContent() {
		open = false;
		behind.setVisibility(View.INVISIBLE);
		above.setTranslationX(0);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return open && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (open && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return open || super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open && shadow != null) {
			int left = (int) above.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
