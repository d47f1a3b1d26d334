/*
 * A grid adapter over a list of image path strings, one cell per entry. Each cell is an ImageView
 * whose thumbnail AlbumActivity.showThumb draws. The entry equal to AlbumActivity.CAMERA is passed
 * as null, so it draws as the add-image cell.
 */
package com.zalrivel.photosel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrivel.photosel.R;
import com.zalrivel.photosel.multiimagechooser.AlbumActivity;

import java.util.ArrayList;

/**
 * 已选图片的网格：本地图片的缩略图；占位项 "camera_default" 显示为添加图片的格子。
 */
public class GridImageAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> dataList;

	public GridImageAdapter(Context context, ArrayList<String> dataList) {
		this.context = context;
		// The list is held, not copied, so changes made to it appear after the grid is refreshed.
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; the cast requires the show_imageview layout's root to
		// be an ImageView.
		ImageView image = (ImageView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.show_imageview, parent, false));
		String path = dataList.get(position);
		// 没有路径时显示添加图片的格子
		AlbumActivity.showThumb(AlbumActivity.CAMERA.equals(path) ? null : path, image);
		return image;
	}
}
