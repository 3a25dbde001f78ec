package com.meldelia.levelup.beacon;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.util.BuildVersions;

/**
 * Provides a {@link BeaconScanner} of the appropriate type.
 */
public class BeaconScannerFactory {

    /**
     * Creates the most appropriate {@link BeaconScanner}.
     * 
     * @return the most appropriate {@link BeaconScanner}.
     */
    @NonNull
    public BeaconScanner createScanner() {
        // Below Lollipop the BLE scan API is absent, so a scanner that does nothing is returned.
        // On Lollipop and later, every caller shares the one enum instance.
        return BuildVersions.isAtLeastLollipop() ?
                BleBeaconScanner.INSTANCE :
                    new NoOpBeaconScanner();
    }
}
