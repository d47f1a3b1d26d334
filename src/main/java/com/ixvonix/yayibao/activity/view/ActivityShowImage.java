/*
 * Displays one image, addressed by the "url" intent extra, in a zoomable PhotoView while a
 * progress bar tracks the load. initUI builds the layout and starts the load through the Universal
 * Image Loader singleton. The loader's listener shows the spinner when loading starts and hides it
 * on completion or failure. A failure also raises a short toast naming the cause.
 */
package com.ixvonix.yayibao.activity.view;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvonix.yayibao.R;
import com.ixvonix.yayibao.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import uk.co.senab.photoview.PhotoView;

/**
 * Shows one image from the "url" intent extra in a PhotoView, which zooms and pans it.
 */
public class ActivityShowImage extends BaseActivity {
	@Override
	public void undateUI(Message msg) {

	}

	PhotoView imageView;
	ProgressBar spinner;

	@Override
	public void initUI() {
		setContentView(R.layout.activity_show_image);
		imageView = (PhotoView) findViewById(R.id.image);

		// The listener below uses this local spinner, declared final so the anonymous class can
		// capture it.
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader singleton needs a configuration before displayImage runs; here it gets the
		// default configuration built from this activity.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		imageLoader.displayImage(getIntent().getStringExtra("url"), imageView,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						String message = null;
						// Each failure type maps to a fixed English message for the short toast
						// below.
						switch (failReason.getType()) {
						case IO_ERROR:
							message = "Input/Output error";
							break;
						case DECODING_ERROR:
							message = "Image can't be decoded";
							break;
						case NETWORK_DENIED:
							message = "Downloads are denied";
							break;
						case OUT_OF_MEMORY:
							message = "Out Of Memory error";
							break;
						case UNKNOWN:
							message = "Unknown error";
							break;
						}
						showToatWithShort(message);
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	@Override
	public void regUIEvent() {
	}
}
