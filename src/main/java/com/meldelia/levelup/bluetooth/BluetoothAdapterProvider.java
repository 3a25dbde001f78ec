package com.meldelia.levelup.bluetooth;

import android.support.annotation.Nullable;

/**
 * Provides the device's Bluetooth adapter.
 */
public interface BluetoothAdapterProvider {

    /**
     * @return the wrapped adapter, or null when the device has none.
     */
    @Nullable
    BluetoothAdapterWrapper getBluetoothAdapter();
}
