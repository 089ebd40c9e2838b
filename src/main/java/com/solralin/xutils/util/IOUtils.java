/*
 * Gives cleanup code one call that closes without null checks or try blocks; exceptions other than
 * IOException still propagate.
 */
package com.solralin.xutils.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** Closes the stream, if any, ignoring an error on close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
