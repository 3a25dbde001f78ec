/*
 * Shows the result of a successful claim. The claim is read from the extra written by putClaim and
 * placed in a ClaimSuccessFragment. A campaign request for the claim's campaign id then runs in a
 * worker fragment with CampaignRefreshCallback. Both steps happen only on first creation, and a
 * missing claim closes the activity.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.CampaignRequestFactory;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.CampaignRefreshCallback;
import com.meldelia.levelup.ui.fragment.ClaimSuccessFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

/**
 * Activity that displays information about a {@link Claim}.
 *
 */
public final class ClaimSuccessActivity
        extends BaseDrawerActivity {

    /**
     * The claim extra.
     */
    private static final String claimExtra =
            ExtraKeys.getExtraKey(ClaimSuccessActivity.class,
                    "claim");

    /**
     * Stores a claim in an intent.
     *
     * @param intent the intent to receive the code
     * @param claim the claim to place in the intent
     */
    public static void putClaim(final Intent intent,
            final Claim claim) {
        intent.putExtra(claimExtra, claim);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.levelup_activity_claim_success);
        setTitle(StringIds.levelup_title_claim_success);

        final Claim claim =
                (Claim) getIntent().getParcelableExtra(
                        claimExtra);
        if (null != claim) {
            if (savedInstanceState == null) {

                final FragmentManager mgr = getSupportFragmentManager();

                // Adds the fragment with the reward in it.
                final ClaimSuccessFragment fragment = new ClaimSuccessFragment();
                // The claim is packed into a new Bundle as the fragment's arguments before the
                // fragment is added.
                fragment.putClaimArguments(new Bundle(), claim);

                mgr.beginTransaction().add(IdResources.levelup_activity_content, fragment,
                    ClaimSuccessFragment.class.getName()).commit();

                final CampaignRequestFactory request =
                        new CampaignRequestFactory(
                                getApplicationContext(),
                                new AccessTokenCacheRetriever());
                // The claim's campaign id is narrowed to int by the cast before the request is
                // built.
                final AbstractRequest req =
                        request
                            .buildGetCampaignRequest(
                                (int) claim.getCampaignId());
                final CampaignRefreshCallback cb =
                        new CampaignRefreshCallback(
                                req, CampaignRefreshCallback.class.getName());
                
                // The worker runs under the same fragment manager, started after the content
                // fragment's transaction is committed.
                LevelUpWorkerFragment.startRequest(mgr, req, cb);
            }
        } else {
            // With no claim extra there is nothing to display, so the activity closes.
            finish();
        }
    }
}
