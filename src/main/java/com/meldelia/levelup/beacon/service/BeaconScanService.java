/*
 * Decides for each intent whether beacon scanning runs. It first deletes the stored battery and
 * discovery preferences if asked, then reads the scan-enabled flag (default true) and battery-low
 * flag (default false), and stops the scanner or starts it with a shared listener. The scanner is
 * picked at construction, from sScannerFactory when set or else a new BeaconScannerFactory. The
 * listener is static, created once per process, and sends a broadcast for a discovery only when no
 * discovery is stored or the stored one is over 60 seconds old, using an elapsed-realtime
 * timestamp kept in preferences.
 */
package com.meldelia.levelup.beacon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.meldelia.levelup.beacon.BeaconListener;
import com.meldelia.levelup.beacon.BeaconScanner;
import com.meldelia.levelup.beacon.BeaconScannerFactory;
import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.intent.IntentSafety;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Initiates a scan for the beacon.
 */
public class BeaconScanService extends IntentService {

    /**
     * The UUID to filter on.
     */
    @NonNull
    public static final UUID beaconUuid = UUID.fromString("56DB0365-A001-4062-9E4D-499D3B8ECCF3");

    /**
     * When true, deletes the battery-low and the beacon-discovered-at preferences.
     *
     * @see #putDeleteBeaconPreferences(Intent, boolean)
     */
    @NonNull
    private static final String EXTRA_DELETE_BEACON_PREFERENCES = ExtraKeys.getExtraKey(
            BeaconScanService.class, "deleteBeaconPreferences");

    /**
     * Beacon scanner.
     */
    private final BeaconScanner mScanner;

    /**
     * Beacon listener.
     */
    private static BeaconDiscoveryListener sBeaconDiscoveryListener;

    /**
     * Scanner factory.
     */
    @VisibleForTesting
    /* package */ static volatile BeaconScannerFactory sScannerFactory;

    /**
     * @param intent the intent to put the {@link #EXTRA_DELETE_BEACON_PREFERENCES} into.
     * @param deleteBeaconPreferences whether to delete beacon preferences.
     */
    @SuppressWarnings("SameParameterValue")
    public static void putDeleteBeaconPreferences(@NonNull final Intent intent,
            final boolean deleteBeaconPreferences) {
        // Read in onHandleIntent; an intent without this extra keeps the preferences.
        intent.putExtra(EXTRA_DELETE_BEACON_PREFERENCES, deleteBeaconPreferences);
    }

    /**
     * Constructs a new {@link BeaconScanService}.
     */

    public BeaconScanService() {
        super(BeaconScanService.class.getSimpleName());

        // The factory is read only here, so setting sScannerFactory later does not change the
        // scanner of an existing instance.
        if (sScannerFactory != null) {
            mScanner = sScannerFactory.createScanner();
        } else {
            final BeaconScannerFactory factory = new BeaconScannerFactory();
            // The default factory returns the BLE scanner on Lollipop and later, and the no-op
            // scanner before it.
            mScanner = factory.createScanner();
        }
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        if (intent != null && !IntentSafety.isUnsafe(intent)) {
            final Context ctx = getApplicationContext();

            // The deletion runs before the reads below, so the battery flag then reads false and
            // the next discovery counts as new.
            if (intent.getBooleanExtra(EXTRA_DELETE_BEACON_PREFERENCES, false)) {
                PreferenceReader.remove(ctx, "com.meldelia.levelup.beacon.storage.preference.BATTERY_LOW");
                PreferenceReader.remove(ctx,
                        "com.meldelia.levelup.beacon.storage.preference.BEACON_DISCOVERED_AT");
            }

            final boolean enabled;
            // A missing preference counts as enabled.
            enabled = PreferenceReader
                    .getBoolean(ctx, "com.meldelia.levelup.beacon.storage.preference.BEACON_SCAN_ENABLED",
                            true);

            final boolean batteryLow;
            batteryLow = PreferenceReader.getBoolean(ctx,
                    "com.meldelia.levelup.beacon.storage.preference.BATTERY_LOW", false);

            // Scanning stops if either flag blocks it; example: enabled true and batteryLow true
            // still stops.
            if (!enabled || batteryLow) {
                mScanner.stopScanning(ctx);
            } else {
                // Created once and kept, so each later intent starts scanning with the same
                // listener.
                if (sBeaconDiscoveryListener == null) {
                    sBeaconDiscoveryListener = new BeaconDiscoveryListener(ctx);
                }
                mScanner.startScanning(ctx, sBeaconDiscoveryListener);
            }
        }
    }

    /**
     * Listens on beacon discovery and sends a broadcast restricted to this app's package.
     */
    private static final class BeaconDiscoveryListener implements BeaconListener {

        private final Context mContext;

        public BeaconDiscoveryListener(@NonNull final Context context) {
            // Holds the application context, which outlives this service instance.
            mContext = context.getApplicationContext();
        }

        @Override
        public void onBeaconDiscovered(@NonNull final String majorId,
                @NonNull final String minorId) {

            final long disoveredAt;

            final String discoveredAtString;
            // The stored value is an elapsedRealtime reading written as a decimal string; "-1"
            // stands for no discovery.
            discoveredAtString = PreferenceReader.getString(
                    mContext, "com.meldelia.levelup.beacon.storage.preference.BEACON_DISCOVERED_AT",
                    Long.toString(-1l));
            if (discoveredAtString == null) {
                disoveredAt = -1;
            } else {
                disoveredAt = Long.valueOf(discoveredAtString);
            }

            // elapsedRealtime counts from boot, so it keeps running through sleep but starts again
            // after a reboot.
            final long now = SystemClock.elapsedRealtime();
            // Example: a stored value of 100000 with now at 170000 gives a difference of 70000,
            // which exceeds 60000, so the beacon counts as old.
            // A time stored before a reboot is later than now, and counts as old too.
            final boolean oldBeacon = disoveredAt != -1
                    && (now < disoveredAt || (now - disoveredAt) > beaconTimeoutMillis);

            // The timestamp is written only here, so discoveries within 60 seconds of the stored
            // one neither broadcast nor move the window forward.
            if (disoveredAt == -1 || oldBeacon) {
                // Set only when we have a new beacon.
                PreferenceReader.putString(mContext,
                        "com.meldelia.levelup.beacon.storage.preference.BEACON_DISCOVERED_AT",
                        Long.toString(now));

                final Intent broadcastIntent = new Intent(
                        "com.meldelia.levelup.beacon.intent.action.BEACON_DISCOVERED");
                broadcastIntent.putExtra("com.meldelia.levelup.beacon.intent.extra.MAJOR_ID", majorId);
                broadcastIntent.putExtra("com.meldelia.levelup.beacon.intent.extra.MINOR_ID", minorId);

                // Setting the package limits delivery to receivers in this app.
                broadcastIntent.setPackage(mContext.getPackageName());

                mContext.sendBroadcast(broadcastIntent);
            }
        }
    }

    /**
     * Beacon timeout.
     */
    private static final long beaconTimeoutMillis = TimeUnit.SECONDS.toMillis(60);
}
