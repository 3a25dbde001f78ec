/*
 * Checks that the beacon scan service reports only this app's beacon, checks in with the server
 * for it, limits reports to one a minute and stops scanning on a low battery. Each test loads a
 * scan result into the shadow scanner before the app starts, so the first scan the service runs
 * returns it. Each test then counts BEACON_DISCOVERED broadcasts or server check-ins. setUp must
 * run first: it clears the service's static listener and gives the shadow platform a running
 * Bluetooth LE adapter.
 */
package com.meldelia.levelup.beacon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.meldelia.levelup.core.storage.PreferenceReader;
import com.meldelia.levelup.push.service.StartedServices;
import com.meldelia.levelup.ui.activity.LauncherActivity;
import com.teldania.teldania.android.Screens;
import com.teldania.teldania.android.SignedInCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconScanServiceTest extends SignedInCase {

    /**
     * The broadcast action the service sends for each reported beacon; discoveries() counts
     * intents with it.
     */
    private static final String BEACON_DISCOVERED =
            "com.meldelia.levelup.beacon.intent.action.BEACON_DISCOVERED";

    private BluetoothAdapter adapter;

    /**
     * Without the reset, a listener left by an earlier test would outlive it in the static field
     * and would be bound to that test's application.
     */
    @Before
    public void setUp() throws Exception {
        // The scan service keeps its listener, and with it the application, in a static field.
        final java.lang.reflect.Field listener =
                BeaconScanService.class.getDeclaredField("sBeaconDiscoveryListener");
        // The field is read by reflection, so its access check is turned off first; setting it on
        // a null receiver clears the static value.
        listener.setAccessible(true);
        listener.set(null, null);
        // Declaring Bluetooth LE support and enabling the adapter lets the service start a real
        // scan on the shadow scanner.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE,
                true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** @return what a beacon advertises: Apple's iBeacon frame with the UUID, major and minor. */
    private ScanResult beacon(final UUID uuid, final int major, final int minor) {
        // major and minor are written as signed shorts, so 0xFFFF goes into the frame as -1 and
        // 0x8001 as -32767; the service must read them back as unsigned.
        final ByteBuffer frame = ByteBuffer.allocate(27).put((byte) 26).put((byte) 0xFF)
                .put((byte) 0x4C).put((byte) 0x00).put((byte) 0x02).put((byte) 0x15)
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        // A fixed device address, a signal strength of -60 and a timestamp of 0 go with the frame,
        // since the tests only look at the identifiers.
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(frame.array()), -60, 0);
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter.getBluetoothLeScanner());
    }

    /** Reports the beacon again to the running scan, as the platform does while it is near. */
    private void seeAgain(final ScanResult result) {
        // Needs a scan to be running: with none active, get(0) throws instead of delivering the
        // result.
        scanner().getActiveScans().get(0).scanCallback()
                .onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        Screens.settle();
    }

    /**
     * The shadow keeps every broadcast sent so far, so the count grows through a test and never
     * resets between its steps.
     */
    private List<Intent> discoveries() {
        final List<Intent> found = new ArrayList<>();
        for (final Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BEACON_DISCOVERED.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * Opens the launcher, starts the screen it leads to, then runs the services that were started
     * along the way, which include the scan.
     */
    private static void startApp() throws Exception {
        Screens.start(
                Screens.next(Robolectric.buildActivity(LauncherActivity.class).setup().get()));
        StartedServices.run();
    }

    @Test
    public void aBeaconNearTheAppChecksInWithTheServer() throws Exception {
        scanner().addScanResult(beacon(BeaconScanService.beaconUuid, 12, 345));
        startApp();

        // The check-in reaches the stub server in the background, so the test polls for it instead
        // of reading it at once.
        assertTrue(StartedServices.await(() -> !stub.devices.checkinsOf(userId).isEmpty()));
        final JSONObject checkin = stub.devices.checkinsOf(userId).get(0);
        assertEquals("12", checkin.getString("major_id"));
        assertEquals("345", checkin.getString("minor_id"));
    }

    @Test
    public void onlyTheAppsBeaconIsReportedWithItsIdsUnsigned() throws Exception {
        // A random UUID differs from the app's, so this beacon must not produce a broadcast.
        scanner().addScanResult(beacon(UUID.randomUUID(), 1, 1));
        startApp();
        assertEquals(0, discoveries().size());

        // Starting the service again begins a new scan, which returns this result along with the
        // one already queued.
        scanner().addScanResult(beacon(BeaconScanService.beaconUuid, 0xFFFF, 0x8001));
        app.startService(new Intent(app, BeaconScanService.class));
        StartedServices.run();

        final List<Intent> found = discoveries();
        assertEquals(1, found.size());
        // The frame held 0xFFFF as the short -1; expecting "65535" proves the id is read as
        // unsigned 16 bits, and in the same way 0x8001 gives "32769".
        assertEquals("65535",
                found.get(0).getStringExtra("com.meldelia.levelup.beacon.intent.extra.MAJOR_ID"));
        assertEquals("32769",
                found.get(0).getStringExtra("com.meldelia.levelup.beacon.intent.extra.MINOR_ID"));
    }

    @Test
    public void aBeaconIsReportedOnceAMinuteAtMost() throws Exception {
        // A time stored before a reboot lies ahead of the clock; it must not block discoveries.
        PreferenceReader.putString(app,
                "com.meldelia.levelup.beacon.storage.preference.BEACON_DISCOVERED_AT",
                Long.toString(SystemClock.elapsedRealtime() + Duration.ofHours(5).toMillis()));
        final ScanResult result = beacon(BeaconScanService.beaconUuid, 7, 8);
        scanner().addScanResult(result);
        startApp();
        assertEquals(1, discoveries().size());

        // 59 s after the first report is still within the minute, so seeing the beacon again adds
        // no broadcast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        seeAgain(result);
        assertEquals(1, discoveries().size());

        // At 61 s the minute has passed, so the next sighting is reported and leads to a second
        // check-in.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        seeAgain(result);
        assertEquals(2, discoveries().size());
        assertTrue(StartedServices.await(() -> 2 == stub.devices.checkinsOf(userId).size()));
    }

    @Test
    public void aLowBatteryStopsTheScan() throws Exception {
        startApp();
        assertEquals(1, scanner().getActiveScans().size());

        // Idling the main looper delivers the broadcast to its receivers; the services run
        // afterwards in case the receiver started one.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        StartedServices.run();

        assertEquals(0, scanner().getActiveScans().size());
    }
}
