package com.meldelia.levelup.bluetooth;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.List;

/**
 * Wraps a {@link android.bluetooth.le.BluetoothLeScanner}.
 */
public interface BluetoothLeScannerWrapper {

    /**
     * @param filters the scan filters.
     * @param settings the scan settings.
     * @param callback told of the results.
     */
    void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    /**
     * @param callback the callback the scan was started with.
     */
    void stopScan(ScanCallback callback);
}
