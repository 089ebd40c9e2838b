package com.ixberix.solralin.htyx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixberix.solralin.common.CommonPhoto;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    private TakePhotoActivity post;
    private IntentForResult toCamera;
    private CameraActivity camera;
    private IntentForResult capture;
    private File photo;

    /** The system's media scanner, which Android asks for a file:// camera output's uri; it answers the file's. */
    public static class MediaScanner extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The argument is treated as a file path, and its file uri is returned under
            // EXTRA_STREAM.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other provider operations are not used here and answer null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A new post opens the camera screen, which opens the system camera. */
    @Before
    public void openCameraForNewPost() {
        // Registered before any activity starts, so the lookup made during the capture reaches
        // this provider.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        post = Robolectric.setupActivity(TakePhotoActivity.class);
        toCamera = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), toCamera.intent.getComponent().getClassName());
        assertEquals(0, toCamera.requestCode);
        camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(CommonPhoto.getTempDir(), photo.getParentFile());
    }

    @Test
    public void noPhotoAnswersCanceledAndLeavesNoFile() {
        // An OK result with null data stands for a capture that produced no photo.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        // No file is left at the capture's output path.
        assertFalse(photo.exists());
        // Passes the camera screen's result code and intent to the post screen, as the system
        // would.
        shadowOf(post).receiveResult(toCamera.intent, Activity.RESULT_CANCELED, shadowOf(camera).getResultIntent());
        assertTrue(post.isFinishing());
    }
}
