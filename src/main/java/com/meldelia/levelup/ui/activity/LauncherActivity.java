/*
 * Supplies the intent for the main activity, resolved from a string resource through
 * ActivityIntents, as this entry point's single launch intent.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Intent;

import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;

/**
 * Entry point that starts the main activity.
 */
public final class LauncherActivity extends SingleIntentActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected final Intent getLaunchIntent() {
        final Intent intent = ActivityIntents.getActivityIntent(this, R.string.levelup_activity_main);

        return intent;
    }
}
