// Stand-in for MultiDexApplication of the support multidex library (served only as an AAR): the
// app's classes fit in one dex, and Android 5 and later load several dex files by themselves, so
// it is a plain Application.
package android.support.multidex;

import android.app.Application;

/**
 * Unlike the library class, attachBaseContext is not overridden, so MultiDex.install is never
 * called.
 */
public class MultiDexApplication extends Application {
}
