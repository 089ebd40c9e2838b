/*
 * Gives the capture screens one folder for their photo files and a way to empty it.
 */
package com.ixberix.solralin.common;

import android.os.Environment;

import java.io.File;

/**
 * The temporary photo files of the capture and upload flow live in the album folder
 * CommonData.UPLOADIMAGEPATH on external storage; screens that made them delete them when they
 * close.
 */
public class CommonPhoto {

	/**
	 * The folder of the temporary photo files, created when missing.
	 */
	public static File getTempDir() {
		File dir = new File(Environment.getExternalStorageDirectory(),
				CommonData.UPLOADIMAGEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Deletes every file in the temporary photo folder.
	 */
	public static void deleteTempFiles() {
		File[] files = getTempDir().listFiles();
		// listFiles gives null when the folder is missing or cannot be read, and then there is
		// nothing to delete.
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Only plain files are deleted; subfolders and their contents stay.
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
