/*
 * Copies an image from a local file path, an app asset or a URL into a stream supplied by the
 * caller, and returns the time at which that copy should expire. The URI's prefix picks the source
 * kind, and each kind has its own expiration rule. The task is checked for cancellation or a lost
 * target before copying and after every chunk, and it is sent progress as bytes arrive.
 */
package com.solralin.xutils.bitmap.download;

import com.solralin.xutils.BitmapUtils;
import com.solralin.xutils.util.IOUtils;
import com.solralin.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDownloader extends Downloader {

    /**
     * @return the expiration time, or -1 if the task is cancelled or the download fails.
     */
    @Override
    public long downloadToStream(String uri, OutputStream stream, final BitmapUtils.BitmapLoadTask<?> task) {
        // Nothing is opened when the task is already cancelled or has no target.
        if (task == null || task.isCancelled() || task.getTargetContainer() == null) return -1;

        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        long expiration = -1L;
        try {
            long fileLen = 0;
            long currCount = 0;
            if (uri.startsWith("/")) {
                FileInputStream fileInputStream = new FileInputStream(uri);
                // available() gives the number of bytes readable without blocking, used here as
                // the total for progress.
                fileLen = fileInputStream.available();
                inputStream = new BufferedInputStream(fileInputStream);
                expiration = System.currentTimeMillis() + getDefaultExpiry();
            } else if (uri.startsWith("assets/")) {
                // Drops the 7-character "assets/" prefix to get the asset name.
                InputStream fileInputStream = getContext().getAssets().open(uri.substring(7, uri.length()));
                fileLen = fileInputStream.available();
                inputStream = new BufferedInputStream(fileInputStream);
                // assets never expire
                expiration = Long.MAX_VALUE;
            } else {
                URLConnection urlConnection = (new URL(uri)).openConnection();
                urlConnection.setConnectTimeout(getDefaultConnectTimeout());
                urlConnection.setReadTimeout(getDefaultReadTimeout());
                inputStream = new BufferedInputStream(urlConnection.getInputStream());
                // URLConnection reports 0 when the response has no expiry, so the check below also
                // covers a missing header and falls back to the default expiry.
                expiration = urlConnection.getExpiration();
                if (expiration < System.currentTimeMillis()) {
                    expiration = System.currentTimeMillis() + getDefaultExpiry();
                }
                // This is -1 when the server sends no length, and it is passed to progress as is.
                fileLen = urlConnection.getContentLength();
            }
            // Checked again after opening, since connecting can take long enough for the task to
            // be cancelled.
            if (task.isCancelled() || task.getTargetContainer() == null) return -1;

            int len;
            byte[] buffer = new byte[1024 * 4];
            // The wrapper is flushed but never closed, so the caller keeps ownership of the
            // stream.
            outputStream = new BufferedOutputStream(stream);
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                currCount += len;
                // Returning here still runs the finally block, so the input is closed.
                if (task.isCancelled() || task.getTargetContainer() == null) return -1;
                task.updateProgress(fileLen, currCount);
            }
            outputStream.flush();
        } catch (Throwable e) {
            expiration = -1;
            LogUtils.e(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        return expiration;
    }
}
