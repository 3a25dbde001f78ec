/*
 * Implements BeaconScanner with empty start and stop methods; BeaconScannerFactory returns it
 * below Lollipop, and null arguments are accepted.
 */
package com.meldelia.levelup.beacon;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * No Op beacon scanner.
 */
/* package */final class NoOpBeaconScanner implements BeaconScanner {
    @Override
    public void startScanning(@Nullable final Context context,
            @Nullable final BeaconListener listener) {
    }

    @Override
    public void stopScanning(@Nullable final Context context) {
    }
}
