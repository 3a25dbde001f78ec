/*
 * Wraps a BluetoothAdapter, giving its enabled state and its LE scanner wrapped in a
 * LeScannerWrapper. BluetoothManagerProvider creates it, and BleBeaconScanner reaches the scanner
 * through it.
 */
package com.meldelia.levelup.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Wraps a {@link BluetoothAdapter} and provides a {@link BluetoothLeScannerWrapper}.
 */
/* package */final class BluetoothAdapterWrapperImpl implements BluetoothAdapterWrapper {

    @NonNull
    final BluetoothAdapter mAdapter;

    /* package */BluetoothAdapterWrapperImpl(@NonNull final BluetoothAdapter adapter) {
        mAdapter = adapter;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public BluetoothLeScannerWrapper getLeScanner() {
        final BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        // A null scanner is returned as null rather than wrapped, and BleBeaconScanner then starts
        // nothing.
        return scanner != null ? new LeScannerWrapper(scanner) : null;
    }

    @Override
    public boolean isEnabled() {
        return mAdapter.isEnabled();
    }
}
