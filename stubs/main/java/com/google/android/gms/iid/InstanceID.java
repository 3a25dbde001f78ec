/*
 * Stand-in for Google Play services Instance ID (not served for this build, and its host app is
 * missing under Robolectric): it plays the Play services host. Only the members the app calls.
 * The host gives each app one instance id and, for a sender, a token made from the two.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's instance id, which hands out tokens for senders.
 */
public class InstanceID {

    /**
     * The instance of each app, by package name, as the host keeps them.
     */
    private static final Map<String, InstanceID> sInstances = new HashMap<String, InstanceID>();

    /**
     * The id of this app's instance.
     */
    private final String mId = UUID.randomUUID().toString();

    /**
     * @param context the app's context.
     * @return the app's instance id.
     */
    public static InstanceID getInstance(final Context context) {
        synchronized (sInstances) {
            final String app = context.getPackageName();
            InstanceID instance = sInstances.get(app);
            if (null == instance) {
                instance = new InstanceID();
                sInstances.put(app, instance);
            }
            return instance;
        }
    }

    /**
     * Gives the token that lets a sender reach this app: the same for the same sender and scope.
     *
     * @param authorizedEntity the sender id.
     * @param scope the scope, e.g. "GCM".
     * @param extras options, or null.
     * @return the token.
     * @throws IOException on the main thread, where the host does not answer.
     */
    public String getToken(final String authorizedEntity, final String scope, final Bundle extras)
            throws IOException {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new IOException("MAIN_THREAD");
        }
        return mId + ":" + scope + ":" + authorizedEntity;
    }
}
