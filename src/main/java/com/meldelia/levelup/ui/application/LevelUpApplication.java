/*
 * Sets up app-wide services when the process starts and hands out one shared Volley request queue.
 * onCreate registers a receiver that forwards battery-low and battery-okay broadcasts to
 * BatteryService. getRequestQueue builds the queue on its first call, with a disk cache under the
 * cache directory and UrlConnectionNetwork as transport, and starts it. Each request the queue
 * sends goes through performRequest, which maps the HTTP exchange onto Volley's NetworkResponse,
 * ServerError and NetworkError.
 */
package com.meldelia.levelup.ui.application;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.meldelia.levelup.beacon.service.BatteryService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's {@link Application}. Parsing callbacks and the carrier-billing screen check for it.
 * It holds the app's one Volley request queue.
 */
public class LevelUpApplication extends Application implements VolleyApplication {

    /**
     * Null until the first getRequestQueue call, and only read or written inside that synchronized
     * method.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // A low battery pauses the beacon scan and a recovered one resumes it (BatteryService).
        final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_LOW);
        batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final Intent battery = new Intent(context, BatteryService.class);
                // Passes true for ACTION_BATTERY_LOW and false for ACTION_BATTERY_OKAY, the only
                // two actions the filter lets through.
                BatteryService.putBatteryLow(battery,
                        Intent.ACTION_BATTERY_LOW.equals(intent.getAction()));
                context.startService(battery);
            }
        }, batteryFilter);
    }

    /**
     * @return the app's request queue, started on first use. It sends over
     * {@link HttpURLConnection} by itself, not through Volley's HTTP stacks, which are built on the
     * legacy Apache HTTP classes that a plain JVM host lacks.
     */
    @Override
    public synchronized RequestQueue getRequestQueue() {
        // Because the method is synchronized, concurrent first calls build and start just one
        // queue.
        if (null == requestQueue) {
            // Cached responses live in a "volley" folder under the app's cache directory.
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new UrlConnectionNetwork());
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * Sends a Volley request with {@link HttpURLConnection}; an answer of 400 or more is a
     * {@link ServerError}.
     */
    private static final class UrlConnectionNetwork implements Network {

        @Override
        public NetworkResponse performRequest(@NonNull final Request<?> request)
                throws VolleyError {
            // Start time for the round-trip duration handed to NetworkResponse.
            final long start = System.currentTimeMillis();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                // The request's one timeout bounds both connecting and reading.
                connection.setConnectTimeout(request.getTimeoutMs());
                connection.setReadTimeout(request.getTimeoutMs());
                for (final Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                // getBody can throw Volley's AuthFailureError, a VolleyError that passes to the
                // caller as it is.
                final byte[] body = request.getBody();
                // Any method value not matched here leaves the connection's default method in
                // place.
                if (Request.Method.POST == request.getMethod()) {
                    connection.setRequestMethod("POST");
                } else if (Request.Method.PUT == request.getMethod()) {
                    connection.setRequestMethod("PUT");
                } else if (Request.Method.DELETE == request.getMethod()) {
                    connection.setRequestMethod("DELETE");
                } else if (Request.Method.HEAD == request.getMethod()) {
                    connection.setRequestMethod("HEAD");
                } else if (Request.Method.OPTIONS == request.getMethod()) {
                    connection.setRequestMethod("OPTIONS");
                } else if (Request.Method.TRACE == request.getMethod()) {
                    connection.setRequestMethod("TRACE");
                }
                if (null != body) {
                    // Output and Content-Type are set before getOutputStream, which opens the
                    // connection and fixes the request headers. The stream is closed in finally
                    // even when the write fails.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    final OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                // getResponseCode waits for the answer. A failed connection or a timeout surfaces
                // as an IOException and becomes a NetworkError below.
                final int status = connection.getResponseCode();
                final List<Header> headers = new ArrayList<Header>();
                for (final Map.Entry<String, List<String>> field
                        : connection.getHeaderFields().entrySet()) {
                    for (final String value : field.getValue()) {
                        // HttpURLConnection lists the status line under a null key, so it is
                        // skipped. A repeated field gives one Header per value.
                        if (null != field.getKey()) {
                            headers.add(new Header(field.getKey(), value));
                        }
                    }
                }
                // From status 400 up, the body comes from the error stream, which can be null; a
                // null stream gives an empty body.
                final InputStream in =
                        status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                final NetworkResponse response = new NetworkResponse(status,
                        null == in ? new byte[0] : read(in), false,
                        System.currentTimeMillis() - start, headers);
                // The error answer is still wrapped in a NetworkResponse, so callers can read its
                // status, headers and body from the ServerError.
                if (status >= 400) {
                    throw new ServerError(response);
                }
                return response;
            } catch (final IOException e) {
                // Any IOException, including a malformed URL, becomes a NetworkError.
                throw new NetworkError(e);
            } finally {
                if (null != connection) {
                    // Disconnects on every path: after success, ServerError or NetworkError.
                    connection.disconnect();
                }
            }
        }

        @NonNull
        private static byte[] read(@NonNull final InputStream in) throws IOException {
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
