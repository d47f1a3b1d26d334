/*
 * Shrinks a local image and writes it as a JPEG. It reads only the bounds first, picks a
 * power-of-two sample size, decodes at that size and writes the result into the target directory
 * under a time-stamped name.
 */
package com.zalrivel.photosel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class PictureUtil {

	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩到长边不超过 1280 像素，以 quality 压成 jpg 存入 targetDir
	 * 
	 * @return 压缩后文件的路径
	 */
	public static String compressImage(Context context, File src, String targetDir, int quality,
			boolean flag) throws FileNotFoundException {
		if (!src.exists()) {
			throw new FileNotFoundException(src.getPath());
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// decoded.
		BitmapFactory.decodeFile(src.getPath(), opts);
		int sample = 1;
		// Doubles the sample until the longer side fits. For 4000x3000: 4000/1 and 4000/2 are both
		// above 1280, and 4000/4 = 1000 fits, so the sample is 4 and the bitmap comes out near
		// 1000x750. A side of 1280 or less keeps sample 1.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), opts);
		// A null decode means the file is no readable image. It is reported as
		// FileNotFoundException, the one exception this method declares.
		if (bitmap == null) {
			throw new FileNotFoundException("not an image: " + src.getPath());
		}
		File dir = new File(targetDir);
		dir.mkdirs();
		File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			// The stream is closed even if compress throws. A failure to close is only printed,
			// and the path is still returned.
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.getPath();
	}
}
