/*
 * Pager adapter over a fixed list of ready-made views: instantiateItem adds the view for a
 * position to the pager, and destroyItem removes it again.
 */
package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the views themselves, so each view is also its own key object.
 */
public class ShouyeNearAdapter extends PagerAdapter {

	private Context context;
	/**
	 * The views are shared with the caller; getCount follows this list's size.
	 */
	private List<View> mListViews;

	public ShouyeNearAdapter(Context context, List<View> mListViews) {
		super();
		this.context = context;
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list so instantiateItem can add it again later.
		container.removeView(mListViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the right match.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved, and restoreState has nothing to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
