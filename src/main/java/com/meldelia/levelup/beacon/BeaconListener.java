package com.meldelia.levelup.beacon;

import android.support.annotation.NonNull;

/**
 * Told of the beacons a {@link BeaconScanner} finds.
 */
public interface BeaconListener {

    /**
     * @param majorId the beacon's major id, in decimal.
     * @param minorId the beacon's minor id, in decimal.
     */
    void onBeaconDiscovered(@NonNull String majorId, @NonNull String minorId);
}
