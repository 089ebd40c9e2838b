// Stand-in for MegaPixels of the Aviary photo editor SDK (served by no public registry): the size
// of the saved image.
package com.aviary.android.feather.sdk.internal.headless.utils;

public enum MegaPixels {
    Mp5
}
