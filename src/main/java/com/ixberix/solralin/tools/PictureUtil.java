/*
 * Decodes a photo twice: first for its size only, then at a reduced sample size. It writes the
 * result as an 80-quality JPEG into a new temp file for upload. Every failure falls back to
 * returning the original path.
 */
package com.ixberix.solralin.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixberix.solralin.common.CommonPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes the upload copy of a photo.
 */
public class PictureUtil {

	/** Longest side of the upload copy, in pixels. */
	private static final int MAX_SIDE = 1600;

	/**
	 * Writes filePath's picture, scaled down by powers of two until its longest side is at most
	 * MAX_SIDE, as a JPEG into the temporary photo folder and returns that file's path. If the
	 * picture cannot be read or written, filePath itself is returned.
	 */
	public static String bitmapToString(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// A 4000x3000 photo tries sample 1 (4000), then 2 (2000), then 4 (1000), where it stops.
		// An unreadable file leaves outWidth and outHeight at -1, so sample stays 1 and the second
		// decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return filePath;
		}
		OutputStream out = null;
		try {
			File file = File.createTempFile("upload_", ".jpg",
					CommonPhoto.getTempDir());
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return filePath;
		} finally {
			// Runs after the return value is computed, so the bitmap is freed only once compress
			// has finished.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
