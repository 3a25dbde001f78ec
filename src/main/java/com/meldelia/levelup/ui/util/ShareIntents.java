package com.meldelia.levelup.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Intents that share an offer by email or on Twitter, and the lookup of a given app's share
 * screen.
 */
public final class ShareIntents {

    /**
     * The web intent that composes a tweet; the Twitter app handles it too.
     */
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";

    /**
     * Opens an email app with the subject and body filled in. Nothing happens if there is none.
     *
     * @param activity the activity to start from.
     * @param subject the subject.
     * @param body the body.
     */
    public static void shareViaEmail(@NonNull final Activity activity, @NonNull final String subject,
            @NonNull final String body) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        start(activity, intent);
    }

    /**
     * Opens the tweet composer with the message and the URL filled in. Nothing happens if no app
     * can show it.
     *
     * @param activity the activity to start from.
     * @param url the URL to share, or null.
     * @param message the message.
     */
    public static void shareViaTwitter(@NonNull final Activity activity, @Nullable final String url,
            @NonNull final String message) {
        final Uri.Builder builder = Uri.parse(TWEET_URL).buildUpon();
        builder.appendQueryParameter("text", message);
        if (null != url) {
            builder.appendQueryParameter("url", url);
        }
        start(activity, new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    /**
     * @param context the context.
     * @param activityClassName the class name of another app's activity.
     * @param intent the intent that activity should handle.
     * @return the intent aimed at that activity, or null if it is not installed or does not
     *         handle the intent.
     */
    @Nullable
    public static Intent resolveIntent(@NonNull final Context context,
            @NonNull final String activityClassName, @NonNull final Intent intent) {
        for (final ResolveInfo info : context.getPackageManager().queryIntentActivities(intent,
                0)) {
            final ActivityInfo activity = info.activityInfo;
            if (null != activity && activityClassName.equals(activity.name)) {
                return new Intent(intent).setClassName(activity.packageName, activity.name);
            }
        }

        return null;
    }

    private static void start(@NonNull final Activity activity, @NonNull final Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
            // No app can share this way.
        }
    }

    private ShareIntents() {
        throw new UnsupportedOperationException();
    }
}
