/*
 * Shows the refer-a-friend campaign screen. On first creation it reads a campaign ID from an
 * integer resource, builds a request that fetches that campaign, and hands the request to the
 * worker fragment with a content URI and a selection that match the same campaign. When a saved
 * state exists, no new request is started.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.CampaignRequestFactory;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.CampaignRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.Locale;

/**
 * The refer-a-friend screen is displayed for referral campaign details.
 */
public class ReferAFriendActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.levelup_activity_refer_a_friend);

        setTitle(R.string.levelup_title_refer_a_friend);

        // A recreated activity has a non-null bundle, so this check keeps a rotation from starting
        // a second fetch.
        if (savedInstanceState == null) {
            final Context applicationContext = getApplicationContext();
            final FragmentManager fragmentManager = getSupportFragmentManager();

            final Resources resources = applicationContext.getResources();
            // This one resource value drives both the request and the selection argument, so the
            // fetched campaign and the queried row always agree.
            final int campaignId =
                    resources.getInteger(R.integer.levelup_refer_a_friend_campaign_id);

            final CampaignRequestFactory
                    requestComponentFactory =
                    new CampaignRequestFactory(applicationContext, new AccessTokenCacheRetriever());
            final AbstractRequest request = requestComponentFactory.buildGetCampaignRequest(campaignId);

            final CampaignRefreshCallback callback =
                    new CampaignRefreshCallback(request, CampaignRefreshCallback.class.getName());

            final Uri uri = CampaignContract.getContentUri(applicationContext);
            // Yields "id = ?" with the ID bound separately as text; for example, campaign 42
            // selects rows where id equals "42".
            final String selection = String.format(Locale.US, "%s = ?", "id");
            final String[] selectionArgs = {
                Integer.toString(campaignId)
            };

            LevelUpWorkerFragment.startRequest(fragmentManager, request, callback, uri, selection,
                    selectionArgs);
        }
    }
}
