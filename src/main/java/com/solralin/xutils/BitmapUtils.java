/*
 * Wraps a target view weakly and carries a cancel flag that the loading code polls, plus a
 * progress hook that does nothing by default.
 */
package com.solralin.xutils;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Holds the image load task that a {@link com.solralin.xutils.bitmap.download.Downloader} copies
 * for.
 */
public class BitmapUtils {

    /**
     * Loads an image for a view; a view that has been collected, or a cancel, ends the load.
     */
    public static class BitmapLoadTask<T extends View> {
        /**
         * Weak, so a pending load does not keep the view alive; once the view is collected,
         * getTargetContainer answers null.
         */
        private final WeakReference<T> targetContainer;
        /**
         * Volatile because cancel and the loader's checks may run on different threads.
         */
        private volatile boolean cancelled;

        public BitmapLoadTask(T targetContainer) {
            this.targetContainer = new WeakReference<T>(targetContainer);
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public T getTargetContainer() {
            return targetContainer.get();
        }

        /** Called as the image is copied; a task that shows progress overrides it. */
        public void updateProgress(long total, long current) {
        }
    }
}
