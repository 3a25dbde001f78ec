package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Picks the text to show from the server's text and the app's string resources.
 */
public final class TextResolver {

    /**
     * @param context the context.
     * @param resIds string resources to fall back on, in order of preference.
     * @param value the server's text, or null.
     * @return {@code value} if it is not empty, otherwise the first of the resources that is not
     *         empty, otherwise null.
     */
    @Nullable
    public static String resolve(@NonNull final Context context, @NonNull final int[] resIds,
            @Nullable final String value) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        for (final int resId : resIds) {
            final String text = context.getString(resId);
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return null;
    }

    private TextResolver() {
        throw new UnsupportedOperationException();
    }
}
