package com.meldelia.levelup.push.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.meldelia.levelup.ui.util.AppOpenReceiver;

import java.util.concurrent.CountDownLatch;

/**
 * Checks whether one of the app's screens is open: asks them with the ordered broadcast
 * {@link AppOpenReceiver#ACTION_CHECK_IS_APP_OPEN}, which a resumed screen answers. The answer
 * arrives on the main thread, so the caller waits on the latch from another thread.
 */
/* package */final class SessionChecker implements Runnable {

    /**
     * True once an open screen has answered.
     */
    /* package */volatile boolean valid;

    @NonNull
    private final Context mContext;

    @NonNull
    private final CountDownLatch mLatch;

    /**
     * @param context the application context.
     * @param latch counted down once the answer is in.
     */
    /* package */SessionChecker(@NonNull final Context context,
            @NonNull final CountDownLatch latch) {
        mContext = context;
        mLatch = latch;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(AppOpenReceiver.ACTION_CHECK_IS_APP_OPEN);
        intent.setPackage(mContext.getPackageName());
        mContext.sendOrderedBroadcast(intent,
                mContext.getPackageName() + ".permission.CHECK_IS_APP_OPEN",
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, final Intent result) {
                        valid = Activity.RESULT_OK == getResultCode();
                        mLatch.countDown();
                    }
                }, null, Activity.RESULT_CANCELED, null, null);
    }
}
