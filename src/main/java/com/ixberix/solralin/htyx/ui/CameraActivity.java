/*
 * Hands the capture to the system camera and reports back. LoadData makes an empty temporary JPEG
 * and asks the camera to write into it, and the path is saved with the instance state.
 * onActivityResult then keeps or deletes the file and finishes with the answer. The hooks from
 * BaseActivity stay empty because the screen shows no views.
 */
package com.ixberix.solralin.htyx.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixberix.solralin.base.BaseActivity;
import com.ixberix.solralin.common.CommonPhoto;
import com.ixberix.solralin.tools.ViewTools;

import java.io.File;
import java.io.IOException;

/**
 * Takes one photo with the system camera into the temporary photo folder. Answers RESULT_OK with
 * the JPEG's path in the "path" extra, or RESULT_CANCELED when no photo was taken.
 */
public class CameraActivity extends BaseActivity {
	private static final int REQ_CAPTURE = 1;
	private static final String PATH = "path";
	/**
	 * Read in onActivityResult to find the photo, which is why it goes into the saved state.
	 */
	private String path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera may outlive this screen's instance; the path is then restored and the
		// camera's answer still arrives.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString(PATH);
		} else {
			LoadData();
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initViewVisible() {
	}

	@Override
	protected void LoadData() {
		try {
			// createTempFile throws IOException when the folder cannot be used, for example
			// without external storage.
			File file = File.createTempFile("IMG_", ".jpg", CommonPhoto.getTempDir());
			path = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Throws ActivityNotFoundException when no app handles image capture; both failures
			// close the screen with a toast.
			startActivityForResult(intent, REQ_CAPTURE);
		} catch (IOException e) {
			ViewTools.showShortToast(aContext, "请确认已经插入SD卡");
			finish();
		} catch (ActivityNotFoundException e) {
			ViewTools.showShortToast(aContext, "没有可用的相机");
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PATH, path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = new File(path);
		// The camera writes the photo into the file; an empty file means none was taken.
		if (resultCode == RESULT_OK && file.length() > 0) {
			setResult(RESULT_OK, new Intent().putExtra(PATH, path));
		} else {
			// Deleting the empty or abandoned file leaves only real photos in the folder.
			file.delete();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
