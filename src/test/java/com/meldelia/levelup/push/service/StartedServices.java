package com.meldelia.levelup.push.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.teldania.teldania.android.Screens;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Runs the services the app started, as the system would, and waits for what they do in the
 * background.
 */
public final class StartedServices {

    /** Runs each service started so far (and those they start), in order. */
    public static void run() throws ClassNotFoundException {
        Intent intent;
        while (null != (intent = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService())) {
            final Class<? extends Service> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            Screens.settle();
        }
    }

    /** Settles the main thread until {@code done} holds, for up to 10 s. */
    public static boolean await(final BooleanSupplier done) {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            Screens.settle();
        }
        return done.getAsBoolean();
    }

    private StartedServices() {
    }
}
