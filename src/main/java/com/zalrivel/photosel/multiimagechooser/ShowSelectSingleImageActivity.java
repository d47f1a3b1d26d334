/*
 * Displays one picked image through the shared thumbnail loader. Delete reports back the same path
 * with del set to true, so the caller can drop it; back closes without setting a result.
 */
package com.zalrivel.photosel.multiimagechooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalrivel.photosel.R;

/**
 * 看一张已选图片（extra "path"）；"删除"带回 RESULT_OK、del=true 与同一 path。
 */
public class ShowSelectSingleImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_single_image_with_delete);
		AlbumActivity.showThumb(getIntent().getStringExtra("path"), (ImageView) findViewById(R.id.image));
	}

	public void delete(View v) {
		setResult(RESULT_OK, new Intent().putExtra("del", true).putExtra("path", getIntent().getStringExtra("path")));
		finish();
	}

	public void back(View v) {
		finish();
	}
}
