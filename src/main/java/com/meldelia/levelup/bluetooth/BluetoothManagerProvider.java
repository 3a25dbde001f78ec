package com.meldelia.levelup.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Provides a wrapped {@link BluetoothAdapter} from {@link BluetoothManager#getAdapter()}.
 */
public final class BluetoothManagerProvider implements BluetoothAdapterProvider {

    @NonNull
    final BluetoothProvider mProvider;

    /**
     * Constructs a new {@link BluetoothManagerProvider}.
     *
     * @param provider the bluetooth provider.
     * @param bluetoothManager the bluetooth manager.
     */
    public BluetoothManagerProvider(@NonNull final BluetoothProvider provider,
            @NonNull final BluetoothManager bluetoothManager) {
        // Both arguments are stored as given. The manager is asked for its adapter on each
        // getBluetoothAdapter() call.
        mProvider = provider;
        mManager = bluetoothManager;
    }

    @NonNull
    final BluetoothManager mManager;

    @Nullable
    @Override
    public BluetoothAdapterWrapper getBluetoothAdapter() {
        // The manager returns null when the device has no Bluetooth adapter.
        final BluetoothAdapter adapter = mManager.getAdapter();
        // Returns a fresh wrapper on every call, or null when there is no adapter.
        return adapter != null ? new BluetoothAdapterWrapperImpl(adapter) : null;
    }
}
