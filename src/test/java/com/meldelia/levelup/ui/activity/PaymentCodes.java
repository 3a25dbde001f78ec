package com.meldelia.levelup.ui.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldelia.levelup.core.ui.view.LevelUpCodeView;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import java.util.function.BooleanSupplier;

/**
 * Reads the payment code a screen shows, and waits for screens that load in several steps.
 */
final class PaymentCodes {

    /** @return the text of the QR code shown in the code view under {@code root}, or null. */
    static String decode(final View root) throws Exception {
        final LevelUpCodeView view = root.findViewById(R.id.levelup_code);
        if (null == view || !(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        final Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Lets the screens and the stand-in server work until the condition holds (or a while). */
    static void settleUntil(final BooleanSupplier condition) {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            Screens.settle();
        }
    }

    /** Forgets the last user activity of the secure screens, as in a newly started app. */
    static void resetSecurityTimer() throws ReflectiveOperationException {
        final java.lang.reflect.Field field = AbstractSecureLevelUpActivity.SecurityCheckFragment
                .class.getDeclaredField("lastActivityTime");
        field.setAccessible(true);
        field.setLong(null, Long.MIN_VALUE);
    }

    private PaymentCodes() {
    }
}
