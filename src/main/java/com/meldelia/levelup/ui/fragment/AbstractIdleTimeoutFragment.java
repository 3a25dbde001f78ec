package com.meldelia.levelup.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.util.ExtraKeys;

/**
 * A headless fragment that calls {@link #onIdleTimeout()} once the user has not interacted for
 * {@link #timeoutMillis} while the fragment is resumed. Each {@link #onUserActivity()} restarts
 * the wait.
 */
public abstract class AbstractIdleTimeoutFragment extends Fragment {

    /**
     * Argument key of the timeout.
     */
    private static final String TIMEOUT_KEY =
            ExtraKeys.getExtraKey(AbstractIdleTimeoutFragment.class, "timeoutMillis");

    /**
     * The idle time after which {@link #onIdleTimeout()} is called, in milliseconds.
     */
    protected long timeoutMillis;

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    @NonNull
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            onIdleTimeout();
        }
    };

    /**
     * Puts the timeout into the arguments and sets them on this fragment.
     *
     * @param args the arguments.
     * @param timeoutMillis the idle time, in milliseconds.
     */
    public void setTimeoutArguments(@NonNull final Bundle args, final int timeoutMillis) {
        args.putLong(TIMEOUT_KEY, timeoutMillis);
        setArguments(args);
    }

    /**
     * Called once the user has been idle for {@link #timeoutMillis}.
     */
    public abstract void onIdleTimeout();

    /**
     * Restarts the wait for the idle timeout.
     */
    public void onUserActivity() {
        handler.removeCallbacks(timeout);
        if (isResumed()) {
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeoutMillis = getArguments().getLong(TIMEOUT_KEY);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, timeoutMillis);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(timeout);
    }
}
