package com.meldelia.levelup.core.ui.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Turns an encoded barcode into the image shown on screen: each module becomes a square of
 * {@link #MODULE_SIZE} pixels, so the code stays sharp at any display size.
 */
public final class CodeImageFactory {

    /**
     * The edge of one module on screen, in pixels.
     */
    private static final int MODULE_SIZE = 8;

    /**
     * @param encoded the barcode at one pixel per module.
     * @return the scaled image.
     */
    @NonNull
    public Bitmap createImage(@NonNull final BarcodeEncoder.EncodedBitmap encoded) {
        final Bitmap source = encoded.bitmap;
        final int width = source.getWidth();
        final int height = source.getHeight();
        final int[] modules = new int[width * height];
        source.getPixels(modules, 0, width, 0, 0, width, height);

        final int outputWidth = width * MODULE_SIZE;
        final int[] pixels = new int[outputWidth * height * MODULE_SIZE];
        for (int y = 0; y < height * MODULE_SIZE; y++) {
            for (int x = 0; x < outputWidth; x++) {
                pixels[y * outputWidth + x] =
                        modules[(y / MODULE_SIZE) * width + x / MODULE_SIZE] | 0xff000000;
            }
        }

        return Bitmap.createBitmap(pixels, outputWidth, height * MODULE_SIZE,
                Bitmap.Config.ARGB_8888);
    }
}
