/*
 * Sets the deep link layout as its content on creation and does nothing more.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;

import com.meldelia.levelup.app.base.activity.AppCompatBaseActivity;
import com.meldelia.levelup.ui.AppResources.LayoutIds;

/**
 * Activity that shows the deep link layout.
 */
public final class DeepLinkActivity extends AppCompatBaseActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_deep_link);
    }

}
