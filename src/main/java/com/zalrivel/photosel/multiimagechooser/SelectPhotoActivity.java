/*
 * The album screen widened to every .jpg and .png under the public DCIM directory, searched
 * recursively, plus a button that opens the folder picker for a folder-by-folder choice. The
 * current picks and limit are sent to that picker. Whatever it returns with RESULT_OK is handed
 * straight back to this screen's caller, and this screen then closes.
 */
package com.zalrivel.photosel.multiimagechooser;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zalrivel.photosel.R;

import java.io.File;

/**
 * 选图入口：DCIM 下的全部照片（新的在前），可点选；"相册"按文件夹挑（GetAllImageForder → AlbumActivity），
 * 那边的结果原样带回。传入、带回的 dataList 与 maxSel 同 AlbumActivity。
 */
public class SelectPhotoActivity extends AlbumActivity {

	private static final int ALBUM = 1;

	@Override
	protected int layout() {
		return R.layout.activity_select_photo;
	}

	@Override
	protected void findImages() {
		// The true flag makes the search descend into subfolders, unlike the single-folder parent.
		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), true);
		sortNewestFirst();
	}

	public void album(View v) {
		// selected never holds the placeholder here, so the folder picker starts with exactly the
		// current picks and the same limit.
		startActivityForResult(new Intent(this, GetAllImageForder.class).putStringArrayListExtra("dataList", selected)
				.putExtra("maxSel", maxSel), ALBUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled folder pick leaves this screen open with its own picks intact.
		if (requestCode == ALBUM && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
