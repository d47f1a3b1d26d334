package com.ixvonix.yayibao.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 医院图片的ViewPager适配器：每一页就是列表里的一个View
 */
public class ShouyeNearAdapter extends PagerAdapter {

	private Context context;
	private List<View> mListViews;

	public ShouyeNearAdapter(Context context, List<View> mListViews) {
		super();
		this.context = context;
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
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
		return view == object;
	}
}
