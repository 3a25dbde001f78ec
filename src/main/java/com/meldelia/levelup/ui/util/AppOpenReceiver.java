package com.meldelia.levelup.ui.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

/**
 * Lets other parts of the app ask whether one of its screens is open: a screen registers
 * {@link #receiver} while it is resumed, and the receiver answers the ordered broadcast
 * {@link #ACTION_CHECK_IS_APP_OPEN} with {@link Activity#RESULT_OK}. Senders and the receiver
 * need the permission {@code <package>.permission.CHECK_IS_APP_OPEN}.
 */
public final class AppOpenReceiver {

    /**
     * The action of the "is the app open" broadcast.
     */
    public static final String ACTION_CHECK_IS_APP_OPEN =
            "com.meldelia.levelup.ui.intent.action.CHECK_IS_APP_OPEN";

    /**
     * The context the receiver is registered with.
     */
    public final Context context;

    /**
     * The filter to register {@link #receiver} with.
     */
    public final IntentFilter intentFilter = new IntentFilter(ACTION_CHECK_IS_APP_OPEN);

    /**
     * The registered receiver, or null while none is registered.
     */
    public Receiver receiver;

    /**
     * @param context the context to register the receiver with, e.g. the activity.
     */
    public AppOpenReceiver(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Answers the broadcast: the app is open.
     */
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (isOrderedBroadcast()) {
                setResultCode(Activity.RESULT_OK);
            }
        }
    }
}
