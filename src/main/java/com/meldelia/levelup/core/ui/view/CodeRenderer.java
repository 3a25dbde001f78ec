package com.meldelia.levelup.core.ui.view;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/**
 * Renders text as a barcode image: the encoder draws the modules, the image factory sizes them
 * for the screen.
 */
public final class CodeRenderer {

    @NonNull
    private final BarcodeEncoder encoder;

    @NonNull
    private final CodeImageFactory imageFactory;

    /**
     * @param encoder the barcode encoder.
     * @param imageFactory the factory of the displayed image.
     */
    public CodeRenderer(@NonNull final BarcodeEncoder encoder,
            @NonNull final CodeImageFactory imageFactory) {
        this.encoder = encoder;
        this.imageFactory = imageFactory;
    }

    /**
     * @param data the text to encode.
     * @return the image of its barcode.
     */
    @NonNull
    public Bitmap render(@NonNull final String data) {
        return imageFactory.createImage(encoder.encode(data));
    }
}
