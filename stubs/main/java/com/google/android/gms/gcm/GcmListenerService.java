/*
 * Stand-in for Google Play services GCM (not served for this build, and its host app is missing
 * under Robolectric): it plays the Play services host. Only the members the app calls. The
 * listener is a plain Android service the app extends; the host delivers each message to it as
 * a com.google.android.c2dm.intent.RECEIVE intent whose extras are the message data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the push messages of the app, one after the other, off the main thread.
 */
public abstract class GcmListenerService extends Service {

    /**
     * The action of a delivered message.
     */
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Runs {@link #onMessageReceived} off the main thread, one message at a time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null == intent || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final Bundle data = null == intent.getExtras() ? new Bundle() : intent.getExtras();
        // The sender travels with the data; the app gets it as its own argument.
        final String from = data.getString("from");
        data.remove("from");
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    onMessageReceived(from, data);
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Called off the main thread for each message.
     *
     * @param from the sender id, or null.
     * @param data the message data.
     */
    public void onMessageReceived(final String from, final Bundle data) {
    }
}
