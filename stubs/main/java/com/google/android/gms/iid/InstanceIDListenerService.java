/*
 * Stand-in for Google Play services Instance ID (not served for this build, and its host app is
 * missing under Robolectric): it plays the Play services host. Only the members the app calls.
 * The listener is a plain Android service the app extends; the host starts it with the action
 * com.google.android.gms.iid.InstanceID when the app's tokens must be fetched again.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Told when the tokens of the app's instance id must be fetched again.
 */
public class InstanceIDListenerService extends Service {

    /**
     * The action of a token refresh.
     */
    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null != intent && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Called when the tokens must be fetched again.
     */
    public void onTokenRefresh() {
    }
}
