package com.teldania.teldania.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.storage.provider.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives screens the way the app joins them: starts an activity, follows the activities it starts,
 * and describes or saves what each one shows.
 */
public final class Screens {

    /** Waits for the stand-in server's answers and runs what they posted to the main thread. */
    public static void settle() {
        // Runs the main looper until nothing has happened for a while: no request to the stand-in
        // server, no task on the main looper or in the background pools, for 15 rounds.
        final long deadline = System.currentTimeMillis() + 10000;
        int quiet = 0;
        int received = -1;
        while (quiet < 15 && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            final boolean busy = apistub.ApiServer.busy() || !shadowMainLooper().isIdle()
                    || backgroundBusy() || received != apistub.ApiServer.received();
            received = apistub.ApiServer.received();
            quiet = busy ? 0 : quiet + 1;
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean backgroundBusy() {
        return android.os.AsyncTask.THREAD_POOL_EXECUTOR instanceof java.util.concurrent.ThreadPoolExecutor
                && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR)
                        .getActiveCount() > 0;
    }

    /**
     * Forgets the database that an earlier test in this sandbox opened: the helper is a
     * process-wide singleton, while each test gets new files.
     */
    public static void resetDatabase() throws ReflectiveOperationException {
        final java.lang.reflect.Field instance =
                DatabaseHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        final DatabaseHelper helper = (DatabaseHelper) instance.get(null);
        if (null != helper) {
            helper.close();
        }
        instance.set(null, null);
    }

    /** Starts the activity an intent names and brings it to the resumed state. */
    public static Activity start(final Intent intent) throws ClassNotFoundException {
        final Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        final ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** @return the next activity that {@code activity} started, or null. */
    public static Intent next(final Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** @return the texts of the visible text views on the screen, in layout order. */
    public static List<String> texts(final Activity activity) {
        final List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** @return whether {@code view} or a view under it is a text view that shows {@code text}. */
    public static boolean shows(final View view, final String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return the first view of {@code type} at or under {@code view}, or null. */
    public static <T extends View> T find(final View view, final Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen and saves it as target/screens/NAME.png. */
    public static void show(final Activity activity, final String name) throws IOException {
        System.out.println("Screen " + name + ": " + activity.getClass().getName()
                + " | title: " + activity.getTitle() + " | texts: " + texts(activity));
        final View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        final Bitmap bitmap =
                Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private Screens() {
    }
}
