package com.meldelia.levelup.bluetooth;

import android.support.annotation.Nullable;

/**
 * Wraps a {@link android.bluetooth.BluetoothAdapter}.
 */
public interface BluetoothAdapterWrapper {

    /**
     * @return the wrapped LE scanner, or null while Bluetooth is off.
     */
    @Nullable
    BluetoothLeScannerWrapper getLeScanner();

    /**
     * @return true if Bluetooth is on.
     */
    boolean isEnabled();
}
