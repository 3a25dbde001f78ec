package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.storage.provider.ProviderContract;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;

/**
 * A headless fragment that logs the user out: deletes what is stored about the user (the access
 * token, the user's row and the user's data), then restarts the app at its main screen, which
 * finds no user and shows the logged-out landing.
 */
public final class LogOutFragment extends Fragment {

    /**
     * The tables that hold the logged-in user's data.
     */
    private static final String[] USER_TABLES = {
        "oauths", "users", "payment_tokens", "payment_methods", "credit_cards", "claims",
        "loyalties", "orders", "rewards", "user_addresses", "user_states",
        "recently_completed_orders"
    };

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean started;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (!started) {
            started = true;
            final Context context = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    deleteUserData(context);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            restart();
                        }
                    });
                }
            }, LogOutFragment.class.getSimpleName()).start();
        }
    }

    /**
     * @param context the context.
     */
    private static void deleteUserData(@NonNull final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        for (final String table : USER_TABLES) {
            resolver.delete(ProviderContract.getBaseUri(context).buildUpon().appendPath(table)
                    .build(), null, null);
        }
    }

    private void restart() {
        final Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        activity.startActivity(ActivityIntents.getActivityIntent(activity,
                R.string.levelup_activity_main).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }
}
