package com.meldelia.levelup.core.ui.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Encodes text as a barcode image.
 */
public interface BarcodeEncoder {

    /**
     * A barcode image at one pixel per module, with where its top-left module run lies.
     */
    class EncodedBitmap {

        /**
         * The image.
         */
        @NonNull
        public final Bitmap bitmap;

        /**
         * The length of the run of set modules that starts at the top-left set module.
         */
        public final int quietZoneRight;

        /**
         * The x of the top-left set module.
         */
        public final int topLeftX;

        /**
         * @param bitmap the image.
         * @param quietZoneRight the length of the set run at the top-left set module.
         * @param topLeftX the x of the top-left set module.
         */
        public EncodedBitmap(@NonNull final Bitmap bitmap, final int quietZoneRight,
                final int topLeftX) {
            this.bitmap = bitmap;
            this.quietZoneRight = quietZoneRight;
            this.topLeftX = topLeftX;
        }
    }

    /**
     * @param text the text to encode.
     * @return the barcode image.
     */
    @NonNull
    EncodedBitmap encode(@NonNull String text);
}
