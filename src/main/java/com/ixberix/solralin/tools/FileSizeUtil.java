/*
 * Sums file lengths recursively, then converts the byte count into the requested unit.
 */
package com.ixberix.solralin.tools;

import java.io.File;

/**
 * Size of a file or of a folder with everything in it.
 */
public class FileSizeUtil {

	/**
	 * The size of path in sizeType units (1 B, 2 KB, 3 MB, 4 GB), rounded to 2 decimals; 0 when
	 * path does not exist.
	 */
	public static double getFileOrFilesSize(String path, int sizeType) {
		double size = sizeOf(new File(path));
		// Divides by 1024 once per step above bytes and stops at GB. For example, 1572864 bytes
		// with sizeType 3 becomes 1.5. A sizeType of 1 or less stays in bytes, and one above 4
		// stays in GB.
		for (int i = 1; i < sizeType && i < 4; i++) {
			size /= 1024;
		}
		return Math.round(size * 100) / 100.0;
	}

	private static long sizeOf(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}
}
