package com.meldelia.levelup.bluetooth;

/**
 * Provides the Bluetooth classes to the scanner; kept so that tests can replace it.
 */
public class BluetoothProvider {

    /**
     * Constructs a new {@link BluetoothProvider}.
     */
    public BluetoothProvider() {
    }
}
