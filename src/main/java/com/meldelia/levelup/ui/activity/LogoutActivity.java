/*
 * Hosts a LogOutFragment added with no container, under its class-name tag.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;

import com.meldelia.levelup.app.base.activity.AppCompatBaseActivity;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.LogOutFragment;

/**
 * An {@link android.app.Activity} that creates a {@link LogOutFragment}.
 */
public final class LogoutActivity extends AppCompatBaseActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.levelup_activity_logout);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, so a second one is not added.
        if (savedInstanceState == null) {
            final LogOutFragment logOutFragment = new LogOutFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(logOutFragment,
                            LogOutFragment.class.getName())
                    .commit();
        }
    }
}
