/*
 * Backs a list of photo folders: each row shows a folder's "name" entry and a cover thumbnail from
 * its "image" entry, and each item is that folder's map. The caller owns and grows dirs, while
 * every read here goes to shown, a copy taken at construction and again on each
 * notifyDataSetChanged. The count and the rows therefore stay in step with each other between
 * refreshes.
 */
package com.zalrivel.photosel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrivel.photosel.R;
import com.zalrivel.photosel.multiimagechooser.AlbumActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 相册列表：每行一个文件夹（封面、名字），getItem 返回该文件夹的 HashMap。
 * 扫描找到的文件夹在主线程追加到共用列表，这里只在 notifyDataSetChanged 时（主线程）取一份快照。
 */
public class ListForderAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<HashMap<String, String>> dirs;
	/**
	 * Snapshot of dirs. getCount, getItem and getView read only this list, so entries added to
	 * dirs appear only after the next notify.
	 */
	private ArrayList<HashMap<String, String>> shown;

	public ListForderAdapter(Context context, ArrayList<HashMap<String, String>> dirs) {
		this.context = context;
		this.dirs = dirs;
		shown = new ArrayList<HashMap<String, String>>(dirs);
	}

	@Override
	public void notifyDataSetChanged() {
		// The copy is taken before super notifies, so the redraw that follows already sees the new
		// size.
		shown = new ArrayList<HashMap<String, String>>(dirs);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_forder, parent, false);
		}
		HashMap<String, String> dir = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_fname)).setText(dir.get("name"));
		AlbumActivity.showThumb(dir.get("image"), (ImageView) convertView.findViewById(R.id.image_view));
		return convertView;
	}
}
