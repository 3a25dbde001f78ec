package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.AccessTokenRequest;
import com.meldelia.levelup.core.storage.provider.ContentUriBuilder;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.UserRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Shows the settings and refreshes the user when first created.
 */
public class SettingsActivity extends AbstractSecureLevelUpActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_settings);
        setTitle(R.string.levelup_title_settings);

        // The user is refreshed only on first creation, not after recreation.
        if (null == savedInstanceState) {
            final Context appContext = getApplicationContext();
            final FragmentManager fragmentManager = getSupportFragmentManager();
            final AbstractRequest request =
                    new AccessTokenRequest(appContext, new AccessTokenCacheRetriever()).newUserRequest();
            // Null selection and selection arguments are passed for the users URI.
            LevelUpWorkerFragment.startRequest(fragmentManager,
                    request,
                    new UserRefreshCallback(request, UserRefreshCallback.class.getName()),
                    ContentUriBuilder.getUri(appContext), null, null);
        }
    }

    @Override
    protected final void onLockStateChanged(final boolean isLocked) {
        // Nothing to do when the lock state changes.
    }
}
