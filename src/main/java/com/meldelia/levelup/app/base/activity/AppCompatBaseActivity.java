package com.meldelia.levelup.app.base.activity;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's AppCompat activities. After the activity is recreated, it calls
 * {@link #restoreFragmentListener()} once the restored fragments have resumed, so that subclasses
 * can hand their listeners to those fragments again.
 */
public abstract class AppCompatBaseActivity extends AppCompatActivity {

    /**
     * {@code true} from a recreation until {@link #restoreFragmentListener()} has run.
     */
    private boolean fragmentsRestored;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentsRestored = null != savedInstanceState;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (fragmentsRestored) {
            fragmentsRestored = false;
            restoreFragmentListener();
        }
    }

    /**
     * Called once after a recreation, when the fragments that the fragment manager restored have
     * resumed. Subclasses find them by tag and set their listeners again.
     */
    @CallSuper
    protected void restoreFragmentListener() {
        // Nothing to restore here.
    }
}
