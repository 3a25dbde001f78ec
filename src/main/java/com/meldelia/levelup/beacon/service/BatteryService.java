/*
 * Stores the battery-low flag from an intent extra in preferences, then starts BeaconScanService,
 * which reads that flag to choose between stopping and starting the beacon scan. As an
 * IntentService, it handles requests one at a time on a worker thread.
 */
package com.meldelia.levelup.beacon.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.intent.IntentSafety;

/**
 * Records the battery-low state and refreshes beacon scanning.
 */
public final class BatteryService extends IntentService {

    /**
     * Extra.
     * 
     * @see #putBatteryLow(Intent, boolean)
     */
    @NonNull
    private static final String EXTRA_BATTERY_LOW = ExtraKeys.getExtraKey(BatteryService.class,
            "batteryLow");

    /**
     * @param intent intent.
     * @param batteryLow low battery signal.
     */
    public static void putBatteryLow(@NonNull final Intent intent, final boolean batteryLow) {
        // onHandleIntent reads this extra; an intent without it counts as battery not low.
        intent.putExtra(EXTRA_BATTERY_LOW, batteryLow);
    }

    /**
     * Constructs a new {@link BatteryService}.
     */
    public BatteryService() {
        super(BatteryService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        // Null intents and intents flagged unsafe are dropped, with no preference write and no
        // scan refresh.
        if (intent != null && !IntentSafety.isUnsafe(intent)) {
            // The key must match the one BeaconScanService reads; a missing extra stores false and
            // clears the low state.
            PreferenceReader.putBoolean(this,
                    "com.meldelia.levelup.beacon.storage.preference.BATTERY_LOW",
                    intent.getBooleanExtra(EXTRA_BATTERY_LOW, false));

            final Intent scanIntent = new Intent(this, BeaconScanService.class);
            // Passing false keeps the flag just stored; true would make BeaconScanService delete
            // it again.
            BeaconScanService.putDeleteBeaconPreferences(scanIntent, false);

            // Started only after the write, so the scan service reads the new flag.
            startService(scanIntent);
        }
    }
}
