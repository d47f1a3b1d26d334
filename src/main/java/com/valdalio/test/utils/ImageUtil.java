/*
 * Loads images into ImageViews through the Universal Image Loader singleton, and reads local files
 * into bytes. Both public loaders go through load, which builds the display options and resolves
 * relative paths against the server root. load then hands the request to the loader, which is
 * initialised on first use.
 */
package com.valdalio.test.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 图片加载工具（Universal Image Loader）
 */
public class ImageUtil {

	private static ImageLoader loader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// The singleton is initialised once, with the application context, by whichever call comes
		// first.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	/** 没有协议头的相对路径接在服务器根地址后面 */
	private static String fullUrl(String url) {
		// Absolute URLs pass through unchanged. Null and empty values also pass through, so the
		// loader shows the empty-URI image.
		if (url == null || url.length() == 0 || url.contains("://")) {
			return url;
		}
		// The root always ends with "/", so a leading slash is dropped: "/upload/a.jpg" becomes
		// the root plus "upload/a.jpg".
		return StringUtils.ImageURL() + (url.startsWith("/") ? url.substring(1) : url);
	}

	private static void load(String url, ImageView imageView, int loadingRes, int failRes, int width,
			int height, Context context, boolean cache) {
		// failRes is used both for an empty address and for a failed load. The cache flag switches
		// memory and disk caching together, and EXACTLY scales the decoded image to the target
		// view.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingRes)
				.showImageForEmptyUri(failRes).showImageOnFail(failRes).cacheInMemory(cache).cacheOnDisk(cache)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		loader(context).displayImage(fullUrl(url), new ImageViewAware(imageView), options);
	}

	/** 异步加载网络图片，有缓存 */
	public static void loadImageByURL(String url, ImageView imageView, int loadingRes, int failRes, int width,
			int height, Context context) {
		load(url, imageView, loadingRes, failRes, width, height, context, true);
	}

	/** 同一地址会被替换的图片（头像、背景）：不缓存 */
	public static void loadImageByURL2(String url, ImageView imageView, int loadingRes, int failRes, int width,
			int height, Context context) {
		load(url, imageView, loadingRes, failRes, width, height, context, false);
	}

	/** 读取文件的全部字节，出错返回 null */
	public static byte[] getBytes(String filePath) {
		// Copies the file 1000 bytes at a time; a missing file or any read error returns null.
		try {
			InputStream in = new FileInputStream(filePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
			in.close();
			out.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
