package com.teldania.teldania.android;

import android.app.Activity;
import android.content.Intent;

import com.meldelia.levelup.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import apistub.ApiStub;

/**
 * The app's start under Robolectric: starts the stand-in API server, points the app at it,
 * launches LauncherActivity and follows each activity it starts, printing and saving each screen.
 * Run it with the README's start command; {@code -Dstart.signedIn=true} starts with a stored
 * account.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (ApiStub stub = new ApiStub()) {
            System.out.println("Stand-in API server at " + stub.server.baseUrl());
            if (Boolean.getBoolean("start.signedIn")) {
                // Start as a user who has logged in before.
                StoredAccount.create(org.robolectric.RuntimeEnvironment.getApplication(), stub.accounts,
                        "Ada", "ada@example.com", "secret1");
            }
            Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            Screens.show(activity, "0-launcher");
            for (int step = 1; step < 10; step++) {
                final Intent next = Screens.next(activity);
                if (next == null) {
                    break;
                }
                System.out.println("Started: " + next.getComponent().getClassName());
                try {
                    activity = Screens.start(next);
                } catch (ClassNotFoundException e) {
                    System.out.println("Not built yet: " + next.getComponent().getClassName());
                    break;
                }
                Screens.show(activity, step + "-" + activity.getClass().getSimpleName());
            }
        }
    }
}
