/*
 * Scans over Bluetooth LE for beacons that carry one fixed UUID and reports their major and minor
 * IDs to a listener, as a single enum instance. The static block builds one filter and low-power
 * settings once. startScanning stores the listener and starts a scan if findLeScanner finds a
 * usable scanner; stopScanning stops that scan and clears the listener. Each result is parsed by
 * ScanResultCallback, which reads the listener from a volatile field because results arrive on
 * another thread. Start and stop are synchronized, so they never interleave.
 */
package com.meldelia.levelup.beacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.beacon.service.BeaconScanService;
import com.meldelia.levelup.bluetooth.BluetoothAdapterProvider;
import com.meldelia.levelup.bluetooth.BluetoothAdapterWrapper;
import com.meldelia.levelup.bluetooth.BluetoothLeScannerWrapper;
import com.meldelia.levelup.bluetooth.BluetoothManagerProvider;
import com.meldelia.levelup.bluetooth.BluetoothProvider;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * BLE implementation of the {@link BeaconScanner}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
enum BleBeaconScanner implements BeaconScanner {
    /**
     * Singleton instance.
     */
    INSTANCE;

    /**
     * Beacon filters. The manufacturer data holds a two-byte prefix followed by the beacon UUID;
     * the mask matches only those first 18 bytes.
     */
    @NonNull
    private static final List<ScanFilter> sScanFilters;

    /**
     * Scan settings to use.
     */
    @NonNull
    private static final ScanSettings sScanSettings;

    static {
        // ByteBuffer writes big-endian by default, so this prefix fills bytes 0 and 1 in this
        // order.
        final short key = 0x0215;
        // 22 bytes hold the 2-byte prefix, the 16-byte UUID and 4 trailing bytes; the trailing
        // bytes stay zero and the mask ignores them.
        final ByteBuffer uuidBuffer = ByteBuffer.allocate(22);
        uuidBuffer.putShort(key);

        final UUID theUuid = BeaconScanService.beaconUuid;
        final long mostSigBits = theUuid.getMostSignificantBits();
        final long leastSigBits = theUuid.getLeastSignificantBits();
        final byte[] sixteenBytes = new byte[16];
        // The most significant long goes first, so bytes 2 to 17 of the filter data hold the UUID
        // in its written order.
        final ByteBuffer bb = ByteBuffer.wrap(sixteenBytes).putLong(mostSigBits)
                .putLong(leastSigBits);
        final byte[] bytes = bb.array();
        uuidBuffer.put(bytes);

        final byte[] dataMask = new byte[22];
        // Mask bytes 0 to 17 are 0xFF and must match; bytes 18 to 21 stay 0, so any major and
        // minor value passes the filter.
        Arrays.fill(dataMask, 0, 18, (byte) 0xFF);

        // The data and the mask are both 22 bytes long, and both apply to manufacturer-specific
        // data under id 76.
        final ScanFilter scanFilter = new ScanFilter.Builder().setManufacturerData(
                76, uuidBuffer.array(), dataMask).build();
        sScanFilters = Collections.singletonList(scanFilter);

        sScanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
    }

    /**
     * Bluetooth provider.
     */
    @NonNull
    @VisibleForTesting
    static BluetoothProvider sBluetoothProvider = new BluetoothProvider();

    /**
     * Listener to update.
     */
    @Nullable
    private volatile BeaconListener mListener;

    /**
     * Callback.
     */
    @NonNull
    private final ScanCallback mScanCallback = new ScanResultCallback();

    @Override
    public synchronized void startScanning(@NonNull final Context context,
            @NonNull final BeaconListener listener) {
        // The listener is stored before the scan starts, so results that arrive at once can reach
        // it; it stays stored even when no scanner is found.
        mListener = listener;
        // Null when there is no BLE feature, no BluetoothManager or adapter, the adapter is
        // disabled or it gives no scanner; nothing is started then.
        final BluetoothLeScannerWrapper scanner = findLeScanner(context);
        if (scanner != null) {
            try {
                // The same mScanCallback instance is passed here and to stopScan, which needs it
                // to find this scan.
                scanner.startScan(sScanFilters, sScanSettings, mScanCallback);
            } catch (IllegalStateException | SecurityException e) {
                // Ignored; the scanner is not in a usable state, or the scan permission (Android
                // 12 and later) is not granted.
            }
        }
    }

    @Override
    public synchronized void stopScanning(@NonNull final Context context) {
        // Looked up again rather than kept; if Bluetooth was turned off since the start, this is
        // null and stopScan is skipped.
        final BluetoothLeScannerWrapper scanner = findLeScanner(context);
        if (scanner != null) {
            try {
                scanner.stopScan(mScanCallback);
            } catch (IllegalStateException | SecurityException e) {
                // Ignored; the scanner is not in a usable state, or the scan permission (Android
                // 12 and later) is not granted.
            }
        }
        // Cleared after the scan stops, so results delivered late read null in handleScanResult
        // and are dropped.
        mListener = null;
    }

    /**
     * Scan result callback.
     */
    /* package */final class ScanResultCallback extends ScanCallback {

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            if (result != null) {
                handleScanResult(result);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // Each entry of a batch goes through the same path as a single result, skipping null
            // entries.
            if (results != null) {
                for (final ScanResult result : results) {
                    if (result != null) {
                        handleScanResult(result);
                    }
                }
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            final String s;
            switch (errorCode) {
                default:
                    s = String.valueOf(errorCode);
                    break;
                case SCAN_FAILED_ALREADY_STARTED:
                    s = "SCAN_FAILED_ALREADY_STARTED";
                    break;
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    s = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
                    break;
                case SCAN_FAILED_INTERNAL_ERROR:
                    s = "SCAN_FAILED_INTERNAL_ERROR";
                    break;
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    s = "SCAN_FAILED_FEATURE_UNSUPPORTED";
                    break;
            }
        }

        private void handleScanResult(@SuppressWarnings("NullableProblems") @NonNull
                final ScanResult result) {

            final byte[] scanRecordBytes;
            byte[] messageBytes = null;
            final ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                // Records without data under id 76, or with fewer than 22 bytes, leave
                // messageBytes null and are ignored; the length check keeps the reads below inside
                // the array.
                scanRecordBytes = scanRecord.getManufacturerSpecificData(76);
                if (scanRecordBytes != null && scanRecordBytes.length >= 22) {
                    messageBytes = scanRecordBytes;
                }
            }

            if (messageBytes != null) {
                // Major and minor IDs follow the prefix and UUID.
                final ByteBuffer bb = ByteBuffer.wrap(messageBytes, 18, 4);

                // Example: bytes 0x00 0x01 give major "1", and bytes 0xFF 0xFE give the short -2,
                // which toUnsigned turns into "65534".
                final String majorIdString = String.valueOf(toUnsigned(bb.getShort()));
                final String minorIdString = String.valueOf(toUnsigned(bb.getShort()));

                // A local copy of the volatile field means a stopScanning that clears it after the
                // null check cannot cause a null call.
                final BeaconListener listener = mListener;
                if (listener != null) {
                    listener.onBeaconDiscovered(majorIdString, minorIdString);
                }
            }
        }

        /**
         * Converts an unsigned short to an integer.
         * 
         * @param data the short.
         * @return the unsigned short as an int.
         */
        private int toUnsigned(final short data) {
            final int dataInt = data;
            // Widening keeps the sign, so -2 stays -2 as an int; masking with 0xFFFF gives 65534.
            // The result is always in the range 0 to 65535.
            return dataInt < 0 ? (dataInt & 0xFFFF) : dataInt;
        }
    }

    /**
     * Finds a {@link BluetoothLeScannerWrapper} if it's available.
     *
     * @param context the context to use.
     * @return the scanner, or null.
     */
    @Nullable
    private static BluetoothLeScannerWrapper findLeScanner(@NonNull final Context context) {
        final BluetoothLeScannerWrapper scanner;
        // Each step from here may fail and give null: the BLE feature, then BluetoothManager, then
        // the adapter, then its enabled state.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            final BluetoothProvider provider = sBluetoothProvider;
            final BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapterProvider bluetoothAdapterProvider;
            if (bluetoothManager != null) {
                bluetoothAdapterProvider = new BluetoothManagerProvider(provider, bluetoothManager);
            } else {
                bluetoothAdapterProvider = null;
            }
            if (bluetoothAdapterProvider != null) {
                final BluetoothAdapterWrapper adapter = bluetoothAdapterProvider.getBluetoothAdapter();
                // A disabled adapter gives null, so start and stop do nothing while Bluetooth is
                // off.
                if (adapter != null && adapter.isEnabled()) {
                    // This may still be null when the adapter offers no LE scanner.
                    scanner = adapter.getLeScanner();
                } else {
                    scanner = null;
                }
            } else {
                scanner = null;
            }
        } else {
            scanner = null;
        }
        return scanner;
    }
}
