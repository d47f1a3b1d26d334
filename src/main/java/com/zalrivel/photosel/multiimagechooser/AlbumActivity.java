/*
 * Shows the .jpg and .png files of one directory as a grid of thumbnails with toggles, lets the
 * user pick up to maxSel of them and returns the picked paths. onCreate reads the extras, seeds
 * selected from the passed list and calls findImages, which subclasses override to search
 * elsewhere; it then wires up the grid. Each tap edits selected, redraws the grid and relabels the
 * done button. The static showThumb loads pictures through the process-wide ImageLoader and is
 * also called by other screens.
 */
package com.zalrivel.photosel.multiimagechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrivel.photosel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * 一个文件夹（extra "root"）里的图片：点选至多 maxSel 张，"完成"带回 dataList（已选路径，
 * 未选满时末尾再加占位 "camera_default"）。传入的 dataList 是已选的图片。
 */
public class AlbumActivity extends Activity {

	/** 已选列表里添加图片格子的占位 */
	public static final String CAMERA = "camera_default";

	/**
	 * Built on the first showThumb call and shared by every caller afterwards. An empty or null
	 * URI shows the add-picture drawable.
	 */
	private static DisplayImageOptions options;

	/**
	 * Paths in grid order; a grid position indexes this list directly.
	 */
	protected ArrayList<String> images = new ArrayList<String>();
	/**
	 * Paths picked so far, in pick order. It never holds CAMERA, and the result is built from it.
	 */
	protected ArrayList<String> selected = new ArrayList<String>();
	protected int maxSel;
	private GridView grid;
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout());
		// With no "maxSel" extra the limit is one picture.
		maxSel = getIntent().getIntExtra("maxSel", 1);
		@SuppressWarnings("unchecked")
		ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("dataList");
		if (given != null) {
			selected.addAll(given);
			// Drops the placeholder that an earlier result appended, so it never counts against
			// maxSel; remove(Object) drops only the first match.
			selected.remove(CAMERA);
		}
		// Must run before the adapter is set, because the adapter takes its count from images.
		findImages();
		grid = (GridView) findViewById(R.id.myGrid);
		okButton = (Button) findViewById(R.id.ok_button);
		grid.setAdapter(new ImageAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// Tapping a picked image unpicks it, and an unpicked one is added only while there
				// is room. For example, with maxSel 3 and three picked, a fourth tap only shows
				// the limit toast.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxSel) {
					selected.add(path);
				} else {
					Toast.makeText(getApplicationContext(), "最多选择" + maxSel + "张", Toast.LENGTH_SHORT).show();
				}
				((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	protected int layout() {
		return R.layout.activity_album;
	}

	/** 文件夹里的 .jpg/.png，新的在前 */
	protected void findImages() {
		addImages(new File(getIntent().getStringExtra("root")), false);
		sortNewestFirst();
	}

	protected void addImages(File dir, boolean deep) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is not a readable directory. A folder whose name
		// starts with a dot is skipped together with everything below it.
		if (files == null || dir.getName().startsWith(".")) {
			return;
		}
		for (File f : files) {
			// The suffix match is case-sensitive, so names ending ".JPG" or ".jpeg" are not
			// listed.
			if (f.isFile() && (f.getName().endsWith(".jpg") || f.getName().endsWith(".png"))) {
				images.add(f.getPath());
			} else if (deep && f.isDirectory()) {
				addImages(f, true);
			}
		}
	}

	protected void sortNewestFirst() {
		Collections.sort(images, new Comparator<String>() {

			@Override
			public int compare(String a, String b) {
				// Comparing b before a puts the larger lastModified first, so the newest image
				// comes first. Long.compare avoids the overflow that subtracting the two values
				// could give.
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});
	}

	private void showCount() {
		// For two picked with a limit of nine, the button reads the label followed by "(2/9)".
		okButton.setText("完成(" + selected.size() + "/" + maxSel + ")");
	}

	public void ok(View v) {
		ArrayList<String> dataList = new ArrayList<String>(selected);
		// CAMERA is appended only while there is room for more. Picking 2 of 3 returns [a, b,
		// CAMERA], and picking 3 of 3 returns [a, b, c].
		if (dataList.size() < maxSel) {
			dataList.add(CAMERA);
		}
		setResult(RESULT_OK, new Intent().putExtra("dataList", dataList));
		finish();
	}

	public void back(View v) {
		finish();
	}

	/** 本地图片的缩略图；path 为 null 时显示添加图片的格子 */
	public static void showThumb(String path, ImageView view) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			// The shared loader is set up lazily with default settings, so any screen can call
			// this without preparing it first.
			loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
		}
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.album_add)
					.cacheInMemory(true).considerExifParams(true).build();
		}
		// A null path is passed as a null URI, which the options show as the add-picture drawable;
		// any other path becomes a file URI.
		loader.displayImage(path == null ? null : "file://" + path, view, options);
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.select_imageview, parent, false);
			}
			// Recycled rows still hold the previous image, so both the picture and the toggle
			// state are set again on every bind, the toggle from selected.
			showThumb(images.get(position), (ImageView) convertView.findViewById(R.id.image_view));
			((ToggleButton) convertView.findViewById(R.id.toggle_button)).setChecked(selected.contains(images
					.get(position)));
			return convertView;
		}
	}
}
