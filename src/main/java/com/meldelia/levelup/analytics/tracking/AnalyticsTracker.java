package com.meldelia.levelup.analytics.tracking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.Log;

/**
 * Stand-in for an analytics service: each event is written to the log and goes nowhere else.
 */
public final class AnalyticsTracker {

    /**
     * Log tag of the events.
     */
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Tracks an event given by string resources.
     *
     * @param context the context.
     * @param categoryResId the category's string resource.
     * @param actionResId the action's string resource.
     * @param labelResId the label's string resource.
     */
    public static void trackEvent(@NonNull final Context context, @StringRes final int categoryResId,
            @StringRes final int actionResId, @StringRes final int labelResId) {
        trackEvent(context, categoryResId, actionResId, labelResId, null);
    }

    /**
     * Tracks an event given by string resources, with a value.
     *
     * @param context the context.
     * @param categoryResId the category's string resource.
     * @param actionResId the action's string resource.
     * @param labelResId the label's string resource.
     * @param value the value, or null.
     */
    public static void trackEvent(@NonNull final Context context, @StringRes final int categoryResId,
            @StringRes final int actionResId, @StringRes final int labelResId,
            @Nullable final Long value) {
        trackEvent(context, context.getString(categoryResId), context.getString(actionResId),
                context.getString(labelResId), value);
    }

    /**
     * Tracks an event whose category is a string resource.
     *
     * @param context the context.
     * @param categoryResId the category's string resource.
     * @param action the action.
     * @param label the label, or null.
     */
    public static void trackEvent(@NonNull final Context context, @StringRes final int categoryResId,
            @NonNull final String action, @Nullable final String label) {
        trackEvent(context, context.getString(categoryResId), action, label, null);
    }

    /**
     * Tracks an event.
     *
     * @param context the context.
     * @param category the category.
     * @param action the action.
     * @param label the label, or null.
     * @param value the value, or null.
     */
    public static void trackEvent(@NonNull final Context context, @NonNull final String category,
            @NonNull final String action, @Nullable final String label,
            @Nullable final Long value) {
        Log.d(TAG, String.format("event category=%s action=%s label=%s value=%s", category, action,
                label, value));
    }
}
