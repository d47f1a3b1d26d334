/*
 * Dialog-styled activity that starts either the camera or the gallery picker and returns the
 * result to its caller. A camera result is a thumbnail Bitmap, which is saved as a JPEG in the
 * cache directory and returned as the "path" extra. A gallery result is the picker's own Intent.
 * The cancel button, a tap outside the buttons, a cancelled pick or missing data close the dialog
 * with no result set.
 */
package com.ixvonix.yayibao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.ixvonix.yayibao.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选图对话框：拍照、从相册选取、取消。选好后把图片（extra "path" 或 Uri）交回调用者
 */
public class SelectPicDialogActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell the two results apart in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_pic_sel_dialog);
		findViewById(R.id.btn_take_photo).setOnClickListener(this);
		findViewById(R.id.btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
				break;
			case R.id.btn_pick_photo:
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
				break;
			default:
				finish();
				break;
			}
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED.
		if (resultCode != RESULT_OK || data == null) {
			finish();
			return;
		}
		// With no output file given, the camera app returns only a small thumbnail in the "data"
		// extra; if it is missing, no result is set.
		if (requestCode == TAKE_PHOTO && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			// 拍照返回的缩略图存成文件
			File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream fos = new FileOutputStream(file);
				((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();
				setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == PICK_PHOTO) {
			// Passes the picker's Intent on unchanged, so the caller reads the image Uri from
			// getData.
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// Touches that no button consumes reach here and close the dialog.
		finish();
		return true;
	}
}
