package com.meldelia.levelup.core.model.orderahead;

import android.support.annotation.NonNull;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import lombok.Data;

/**
 * The order-ahead order completed last, kept in {@code recently_completed_orders} so that the code
 * screen can point to it until a while after it is ready.
 */
@Data
public final class RecentlyCompletedOrder {

    /**
     * How long after its ready time an order stops being shown.
     */
    private static final long EXPIRY_MILLIS = TimeUnit.HOURS.toMillis(1);

    @NonNull
    private final String orderNumber;

    /**
     * The URL at which the completed order is fetched.
     */
    @NonNull
    private final String orderUrl;

    /**
     * The ready time in milliseconds since the epoch; -1 when unknown.
     */
    private final long readyTime;

    /**
     * @return true once an hour has passed since the ready time. An order without a ready time
     * never expires.
     */
    public boolean isExpired() {
        return -1 != readyTime && System.currentTimeMillis() > readyTime + EXPIRY_MILLIS;
    }

    /**
     * @param asapLabel the text to show when the order has no ready time.
     * @return the ready time as a short local time, or {@code asapLabel}.
     */
    @NonNull
    public String getReadyAtForDisplay(@NonNull final String asapLabel) {
        if (-1 == readyTime) {
            return asapLabel;
        }

        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(readyTime));
    }
}
