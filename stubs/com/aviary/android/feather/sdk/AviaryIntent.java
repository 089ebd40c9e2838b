// Stand-in for AviaryIntent of the Aviary photo editor SDK (served by no public registry; the
// editor itself is not part of this build): builds the Intent that asks to edit an image, an
// Intent.ACTION_EDIT on the image, with the output Uri under MediaStore.EXTRA_OUTPUT and the
// other settings as extras.
package com.aviary.android.feather.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.sdk.internal.headless.utils.MegaPixels;

public class AviaryIntent {

    public static class Builder {

        private final Intent mIntent = new Intent(Intent.ACTION_EDIT);

        public Builder(Context context) {
        }

        public Builder setData(Uri image) {
            mIntent.setData(image);
            return this;
        }

        public Builder withOutput(Uri output) {
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            mIntent.putExtra("output-format", format.name());
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            mIntent.putExtra("output-size", size.name());
            return this;
        }

        public Builder withNoExitConfirmation(boolean noConfirmation) {
            mIntent.putExtra("no-exit-confirmation", noConfirmation);
            return this;
        }

        public Builder saveWithNoChanges(boolean save) {
            mIntent.putExtra("save-with-no-changes", save);
            return this;
        }

        public Builder withPreviewSize(int size) {
            mIntent.putExtra("preview-size", size);
            return this;
        }

        public Intent build() {
            return new Intent(mIntent);
        }
    }
}
