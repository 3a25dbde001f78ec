package com.meldelia.levelup.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldelia.levelup.beacon.service.BeaconScanService;
import com.meldelia.levelup.push.service.GcmRegistrationIntentService;

/**
 * Answers the app's start, the broadcast {@link #ACTION_APP_INITIALIZE} that the home and code
 * screens send: registers the device for push messages and starts the beacon scan.
 */
public final class AppInitializeReceiver extends BroadcastReceiver {

    /**
     * The action of the app's start.
     */
    private static final String ACTION_APP_INITIALIZE =
            "com.meldelia.levelup.core.intent.action.APP_INITIALIZE";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null == intent || !ACTION_APP_INITIALIZE.equals(intent.getAction())) {
            return;
        }

        context.startService(new Intent(context, GcmRegistrationIntentService.class));
        context.startService(new Intent(context, BeaconScanService.class));
    }
}
