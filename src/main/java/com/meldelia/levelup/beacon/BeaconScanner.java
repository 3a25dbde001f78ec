package com.meldelia.levelup.beacon;

import android.content.Context;

/**
 * Scans for the app's beacons.
 */
public interface BeaconScanner {

    /**
     * Starts scanning; each beacon found is reported to the listener.
     *
     * @param context the context.
     * @param listener told of each beacon found.
     */
    void startScanning(Context context, BeaconListener listener);

    /**
     * Stops scanning.
     *
     * @param context the context.
     */
    void stopScanning(Context context);
}
