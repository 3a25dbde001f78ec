/*
 * Checks that starting the app registers the device's push token with the server for the signed-in
 * user. It opens the launcher, runs the services it started and polls the stub until a device
 * appears.
 */
package com.meldelia.levelup.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.meldelia.levelup.ui.activity.LauncherActivity;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationIntentServiceTest extends SignedInCase {

    @Test
    public void theAppsStartRegistersTheDeviceTokenWithTheServer() throws Exception {
        Screens.start(
                Screens.next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        StartedServices.run();

        // Registration reaches the server in the background, so the test polls for it.
        assertTrue(StartedServices.await(() -> !stub.devices.devicesOf(userId).isEmpty()));
        final List<JSONObject> devices = stub.devices.devicesOf(userId);
        assertEquals(1, devices.size());
        // Only the end of the token is compared.
        assertTrue(devices.get(0).getString("registration_id").endsWith(":GCM:000000000000"));
    }
}
