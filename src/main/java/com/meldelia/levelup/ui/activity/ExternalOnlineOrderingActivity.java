/*
 * Hosts an ExternalOnlineOrderingFragment added under its class-name tag on first creation.
 * openOnlineOrderingUrl finds that fragment by the same tag, sets its ordering URL and reloads the
 * page.
 */
package com.meldelia.levelup.ui.activity;

import android.os.Bundle;

import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.fragment.ExternalOnlineOrderingFragment;

/**
 * Activity that hosts an {@link ExternalOnlineOrderingFragment}.
 */
public final class ExternalOnlineOrderingActivity extends AbstractOnlineOrderingActivity{

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.levelup_activity_external_online_ordering);

        if (savedInstanceState == null) {
            final ExternalOnlineOrderingFragment fragment =
                    new ExternalOnlineOrderingFragment();

            getSupportFragmentManager().beginTransaction().add(IdResources.levelup_activity_content,
                    fragment,
                    ExternalOnlineOrderingFragment.class.getName())
                    .commit();
        }
    }
    
    @Override
    protected final void openOnlineOrderingUrl(final String mOnlineOrderingUrl){
        // Relies on the fragment that onCreate added under this tag.
        ExternalOnlineOrderingFragment fragment =
                (ExternalOnlineOrderingFragment) getSupportFragmentManager()
                        .findFragmentByTag(ExternalOnlineOrderingFragment.class.getName());
        fragment.orderingUrl = mOnlineOrderingUrl;
        // The URL field is set first so that loadPage uses the new address.
        fragment.loadPage(true);
    }

}
