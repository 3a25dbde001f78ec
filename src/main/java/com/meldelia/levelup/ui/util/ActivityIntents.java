package com.meldelia.levelup.ui.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Builds explicit intents for activities whose class names are held by string resources, so that
 * an app can swap a screen by overriding the resource.
 */
public final class ActivityIntents {

    /**
     * @param context the context.
     * @param classNameResId the string resource holding the activity's class name.
     * @return an explicit intent for that activity.
     */
    @NonNull
    public static Intent getActivityIntent(@NonNull final Context context,
            @StringRes final int classNameResId) {
        return createIntent(context, context.getString(classNameResId));
    }

    /**
     * @param context the context.
     * @param className the activity's class name.
     * @return an explicit intent for that activity.
     */
    @NonNull
    public static Intent createIntent(@NonNull final Context context,
            @NonNull final String className) {
        return new Intent().setClassName(context, className);
    }

    private ActivityIntents() {
        throw new UnsupportedOperationException();
    }
}
