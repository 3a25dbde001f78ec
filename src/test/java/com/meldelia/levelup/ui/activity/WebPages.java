package com.meldelia.levelup.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.meldelia.levelup.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apistub.Locations;

/**
 * What the web view screens need around them: a device location, and the page a web view was
 * given, fetched from the stand-in server.
 */
public final class WebPages {

    /** Puts the device at the center of the stand-in's locations, with GPS on. */
    public static Location placeDevice(final Context context) {
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Locations.CENTER_LATITUDE);
        here.setLongitude(Locations.CENTER_LONGITUDE);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        return here;
    }

    /** @return the web view of the screen's web view fragment (the one tagged {@code tag}). */
    public static WebView webView(final Activity activity, final String tag) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)
                .getView().findViewById(R.id.levelup_fragment_content);
    }

    /** @return the status and the page at {@code url}, as "status page". */
    public static String fetch(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            final int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream()
                    : connection.getErrorStream()) {
                return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private WebPages() {
    }
}
