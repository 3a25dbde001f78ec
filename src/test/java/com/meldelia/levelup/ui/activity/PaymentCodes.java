package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meldelia.levelup.core.ui.view.LevelUpCodeView;
import com.meldelia.levelup.ui.R;
import com.teldania.teldania.android.Screens;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import java.util.function.BooleanSupplier;

/**
 * Reads the payment code a screen shows, and waits for screens that load in several steps.
 */
final class PaymentCodes {

    /**
     * Opens a screen from the home screen's drawer entry labelled {@code labelResId}; the home
     * screen goes to the background, as it does when another screen covers it.
     *
     * @return the screen the entry starts.
     */
    static Activity openFromDrawer(final int labelResId) throws ClassNotFoundException {
        final ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        Screens.settle();
        final HomeActivity home = controller.get();
        final DrawerLayout drawer = home.findViewById(R.id.levelup_drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        Screens.settle();
        final int position = Arrays.asList(home.getResources()
                .getStringArray(R.array.navigation_payment_eligible_activity_labels))
                .indexOf(home.getString(labelResId));
        final ListView list = home.findViewById(R.id.levelup_navigation_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        final Intent next = Screens.next(home);
        controller.pause().stop();
        return Screens.start(next);
    }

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
