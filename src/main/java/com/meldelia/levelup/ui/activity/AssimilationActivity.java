/*
 * Loads one campaign, whose id comes from an integer resource, so that it can be claimed. On first
 * creation onCreate starts a worker fragment that fetches the campaign and stores it under the
 * campaign content URI, limited to the row with that id. The claim request reaches
 * LevelUpAssimilationFragment.createWorkerFragment, which runs it in a worker with
 * AssimilationCampaignClaimingCallback. That callback parses the response as a Claim, shows a
 * toast with the claimed value and then finishes the activity.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.model.factory.json.ClaimJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.CampaignRequestFactory;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.callback.CampaignRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractAssimilationFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity which loads the assimilation campaign so that it can be claimed.
 */
public class AssimilationActivity extends BaseDrawerActivity {

    /**
     * Assimilation fragment which handles campaign tasks.
     */
    public static final class LevelUpAssimilationFragment
            extends
                AbstractAssimilationFragment {

        @NonNull
        @Override
        protected final LevelUpWorkerFragment<Claim> createWorkerFragment(
                @NonNull final AbstractRequest request) {
            // Each claim request gets a new callback instance, so nothing is carried over from an
            // earlier claim.
            return LevelUpWorkerFragment.newInstance(request, new AssimilationCampaignClaimingCallback());
        }
    }

    /**
     * The campaign claim callback.
     */
    public static final class AssimilationCampaignClaimingCallback
            extends
                AbstractSubmitRequestCallback {

        /**
         * Creator.
         */
        public static final android.os.Parcelable.Creator<AssimilationActivity.AssimilationCampaignClaimingCallback> CREATOR = createCreator(AssimilationCampaignClaimingCallback.class);

        @NonNull
        @Override
        protected final Parcelable parseResponse(@NonNull final Context context,
                @NonNull final LevelUpResponse response) throws JSONException {
            // The response body must be a single JSON object; a malformed body makes the
            // JSONObject constructor throw JSONException, which parseResponse passes to its
            // caller.
            final Claim claim = (new ClaimJsonFactory()).from(new JSONObject(response.body));
            return claim;
        }

        @Override
        protected final void onSuccess(@NonNull final FragmentActivity activity,
                @Nullable final Parcelable result) {
            final Claim claim = (Claim) result;

            // A null result skips the toast, but the activity still finishes below.
            if (claim != null) {
                final String formattedCampaignAmount =
                        claim.getValue().getFormattedAmountWithCurrencySymbol(activity);
                // The format string receives the claim value already formatted with its currency
                // symbol for this activity.
                final String successMessage =
                        activity.getString(
                                AppResources.StringIds.levelup_assimilation_success_message_format,
                                formattedCampaignAmount);

                final int toastLength = 1;

                Toast.makeText(activity, successMessage, toastLength).show();
            }

            // Runs whether or not a claim was parsed, so any successful response closes the
            // screen.
            activity.finish();
        }

        /**
         * Public no-args constructor.
         */
        public AssimilationCampaignClaimingCallback() {
            super();
        }

        /**
         * @see android.os.Parcelable.Creator
         * @param in The Parcel to read the object's data from.
         */
        public AssimilationCampaignClaimingCallback(@NonNull final Parcel in) {
            // Used by CREATOR to rebuild the callback from a Parcel.
            super(in);
        }
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.levelup_activity_assimilation);
        setTitle(AppResources.StringIds.levelup_title_assimilation);

        // Only on a first launch; on recreation no second fetch is started here.
        if (savedInstanceState == null) {
            final Context context = getApplicationContext();
            final FragmentManager fragmentManager = getSupportFragmentManager();

            final Resources res = context.getResources();

            // The campaign id is read from resources, so it is set by configuration rather than by
            // the caller.
            final int campaignId =
                    res.getInteger(AppResources.IntegerIds.levelup_assimilation_campaign_id);

            final AbstractRequest request =
                    new CampaignRequestFactory(context, new AccessTokenCacheRetriever())
                            .buildGetCampaignRequest(campaignId);

            // Caches the campaign with selection "id = ?" and the id as its one argument; for
            // example id 42 gives the arguments {"42"}, so only that campaign's row is matched.
            LevelUpWorkerFragment.startRequest(
                    fragmentManager,
                    request,
                    new CampaignRefreshCallback(request, CampaignRefreshCallback.class.getName()),
                    CampaignContract.getContentUri(context),
                    String.format(Locale.US, "%s = ?", "id"), //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] { Integer.toString(campaignId) });
        }
    }
}
