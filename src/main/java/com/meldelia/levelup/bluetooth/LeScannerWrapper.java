/*
 * Passes start and stop calls unchanged to a BluetoothLeScanner, so callers such as
 * BleBeaconScanner work with BluetoothLeScannerWrapper.
 */
package com.meldelia.levelup.bluetooth;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * Wraps a {@link BluetoothLeScanner}.
 */
/* package */final class LeScannerWrapper implements BluetoothLeScannerWrapper {

    @NonNull
    final BluetoothLeScanner mScanner;

    /* package */LeScannerWrapper(@NonNull final BluetoothLeScanner scanner) {
        mScanner = scanner;
    }

    @Override
    public void startScan(@Nullable final List<ScanFilter> filters,
            @Nullable final ScanSettings settings, @Nullable final ScanCallback callback) {
        // Exceptions reach the caller; BleBeaconScanner catches IllegalStateException and
        // SecurityException.
        mScanner.startScan(filters, settings, callback);
    }

    @Override
    public void stopScan(@Nullable final ScanCallback callback) {
        // The callback must be the same instance given to startScan for the platform to find the
        // scan.
        mScanner.stopScan(callback);
    }
}
