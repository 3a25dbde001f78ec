package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewPager;

import com.meldelia.levelup.core.model.AppConstants;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.factory.json.LoyaltyJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.CampaignDetailsRequest;
import com.meldelia.levelup.core.net.request.factory.LoyaltyRequest;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.storage.provider.ProviderSelectionBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.CampaignDetailsRefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.view.TabTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the rewards tabs and refreshes the loyalty and campaign details.
 */
public final class RewardsActivityV2 extends BaseDrawerActivity implements
        ActionBar.TabListener {

    /**
     * ID of the rewards loader.
     */
    private static final int rewardsLoaderId = IdGenerator.generateId();

    /**
     * The pager.
     */
    private ViewPager pager;

    /**
     * The adapter for this activitty's viewpager.
     */
    private RewardsV2PagerAdapter pagerAdapter;

    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.levelup_activity_rewards);
        setTitle(R.string.levelup_title_rewards);

        final ActionBar actionBar = getSupportActionBar();
        // Tab navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The adapter is kept in a field and built before the tab loop, which reads its arrays.
        pagerAdapter = new RewardsV2PagerAdapter(getSupportFragmentManager(), this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(final int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        final String font = getResources().getString(R.string.levelup_font_tabbar);

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < pagerAdapter.fragmentClasses.length; i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the ActionBar.d interface, as the callback (listener) for
            // when this tab is selected.
            final ActionBar.Tab tab = actionBar.newTab();

            // tabTitles is indexed within the bounds of fragmentClasses, so rewards_tab_titles
            // needs at least as many entries as rewards_fragment_classes.
            tab.setText(pagerAdapter.tabTitles[i]);
            tab.setTabListener(this);
            // An empty font resource keeps the default tab text; otherwise a TabTextView carries
            // the font.
            if (!font.isEmpty()) {
                final TabTextView tabTextView = new TabTextView(this,
                        com.meldelia.levelup.ui.R.attr.actionBarTabTextStyle);

                tabTextView.setText(pagerAdapter.tabTitles[i]);
                tabTextView.setEllipsize(android.text.TextUtils.TruncateAt.END);
                final android.widget.LinearLayout.LayoutParams params =
                        new android.widget.LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                // Center the tab text vertically.
                params.gravity = android.view.Gravity.CENTER_VERTICAL;
                tabTextView.setLayoutParams(params);
                uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(this,
                        tabTextView, font);
                tab.setCustomView(tabTextView);
            }
            actionBar.addTab(tab);
        }

        // Configured campaigns load only on first creation, not after recreation.
        if (null == bundle) {
            // Load the details of each configured campaign.
            final int[] campaignIds = getResources().getIntArray(
                    R.array.levelup_rewards_campaign_ids);
            // The two arrays are parallel: entry i of campaignRepresentations belongs to entry i
            // of campaignIds. The representations array needs at least as many entries as the ids
            // array.
            final String[] campaignRepresentations = getResources().getStringArray(
                    R.array.levelup_rewards_campaign_representations);

            for (int i = 0; i < campaignIds.length; i++) {
                // Each int id is widened to long; an empty ids array loads nothing.
                loadCampaignDetails(campaignIds[i], campaignRepresentations[i]);
            }
        }

    }

    @Override
    protected final void onStart() {
        super.onStart();

        // rewardsLoaderId is static, so every instance of this activity passes the same loader id.
        getSupportLoaderManager().initLoader(rewardsLoaderId, null, new AppConstantsLoaderCallbacks(this) {
            /**
             * {@inheritDoc}
             */
            @Override
            protected final void onConstantsLoaded(final AppConstants constants) {

                // Without custom attributes, or without a loyalty_campaign_id entry, no campaign
                // is loaded from the constants.
                if (constants.getCustomAttributes() != null) {
                    final String[] campaignRepresentations = RewardsActivityV2.this.getResources()
                            .getStringArray(R.array.levelup_rewards_campaign_representations);

                    if (constants.getCustomAttributes().get("loyalty_campaign_id") != null) {
                        // The attribute must be a String holding a decimal int. Any other type
                        // throws ClassCastException, and non-numeric text throws
                        // NumberFormatException.
                        final int campaignId = Integer.valueOf(
                                (String) constants.getCustomAttributes().get("loyalty_campaign_id"));

                        // Load the campaign details for each known representation.
                        for (final String representation : campaignRepresentations) {
                            // Only the three named representations cause a load; any other entry
                            // is ignored. A representation listed twice loads the same campaign
                            // twice.
                            switch (representation) {
                                case "raw_visit_based_loyalty_v1":
                                    loadCampaignDetails(campaignId, "raw_visit_based_loyalty_v1");
                                    break;
                                case "raw_spend_based_loyalty_v1":
                                    loadCampaignDetails(campaignId, "raw_spend_based_loyalty_v1");
                                    break;
                                case "item_based_loyalty_v1":
                                    loadCampaignDetails(campaignId, "item_based_loyalty_v1");
                                    break;
                                default: // no-op
                                    break;
                            }
                        }
                    }
                }
            }

            // Unlike the first rewards screen, this runs even when the merchant id is 0.
            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // Refresh the loyalty without showing network errors.
                final AbstractRequest loyaltyRequest = new LoyaltyRequest(RewardsActivityV2.this,
                        new AccessTokenCacheRetriever()).buildLoyaltyRequest(merchantId);
                final NoNetworkErrorLoyaltyRefreshCallback loyaltyCallback =
                        new NoNetworkErrorLoyaltyRefreshCallback(
                        loyaltyRequest, NoNetworkErrorLoyaltyRefreshCallback.class.getName());

                // No content URI or selection is passed; the callback writes the loyalty itself in
                // processResponse.
                LevelUpWorkerFragment.restartRequest(RewardsActivityV2.this.getSupportFragmentManager(), loyaltyRequest,
                        loyaltyCallback);
            }
        });

    }

    @Override
    public final void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction transaction) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(final ActionBar.Tab tab,
            final FragmentTransaction transaction) {
    }

    @Override
    public final void onTabReselected(final ActionBar.Tab tab,
            final FragmentTransaction transaction) {
    }

    /**
     * Loads the details of a campaign.
     *
     * @param id the id of the campaign
     * @param representation which representation of the campaign to fetch.
     */
    private void loadCampaignDetails(final long id, final String representation) {
        // The same id can be requested in several representations; each call builds its own
        // request.
        final AbstractRequest campaignDetailsRequest = new CampaignDetailsRequest(this,
                new AccessTokenCacheRetriever()).buildCampaignDetailsRequest(id, representation);
        // The tag joins the callback class name, id and representation, so each id and
        // representation pair gets its own tag.
        final String tag = ArgumentUtils.format("%s_%s_%s", CampaignDetailsRefreshCallback.class
                .getName(), id, representation);
        final CampaignDetailsRefreshCallback campaignDetailsRefreshCallback = new
                CampaignDetailsRefreshCallback(campaignDetailsRequest, tag, id,
                representation);

        // restartRequest is used because this is called from both onCreate and onConstantsLoaded.
        LevelUpWorkerFragment.restartRequest(getSupportFragmentManager(), campaignDetailsRequest,
                campaignDetailsRefreshCallback);
    }

    /**
     * Fragment pager providing content fragments for each of the app's
     * sections.
     */
    private static final class RewardsV2PagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragment class names.
         */
        final String[] fragmentClasses;

        /**
         * Fragment titles, per #getPageTitle(int).
         */
        final String[] tabTitles;

        /**
         * Application context, so we don't leak.
         */
        private final android.content.Context appContext;

        /**
         * @param appCompatActivityDerp The fragment manager.
         * @param context The current context.
         */
        public RewardsV2PagerAdapter(final FragmentManager appCompatActivityDerp, final Context context) {
            super(appCompatActivityDerp);
            // Avoid leaking the activity context.
            appContext = context.getApplicationContext();

            // Get the fragment classes and titles.
            tabTitles = appContext.getResources().getStringArray(
                    R.array.rewards_tab_titles);

            fragmentClasses = appContext.getResources().getStringArray(
                    R.array.rewards_fragment_classes);
        }

        @Override
        public final Fragment getItem(final int i) {
            return Fragment.instantiate(appContext, fragmentClasses[i]);

        }

        @Override
        public final int getCount() {
            // The page count comes from fragmentClasses alone, not from tabTitles.
            return fragmentClasses.length;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            return tabTitles[position];
        }
    }

    /**
     * Refresh callback for loyalty. Doesn't show any error messages.
     */
    private static final class NoNetworkErrorLoyaltyRefreshCallback
            extends AbstractRetryingRefreshCallback {

        /**
         * A creator, as required by {@link android.os.Parcelable}.
         */
        public static final Parcelable.Creator<NoNetworkErrorLoyaltyRefreshCallback> CREATOR =
                createCreator(NoNetworkErrorLoyaltyRefreshCallback.class);

        /**
         * Constructs the request callback, using the given request to retry if
         * requested.
         *
         * @param retryRequest request to use to retry.
         * @param aTag the custom tag to use to identify this callback.
         */
        public NoNetworkErrorLoyaltyRefreshCallback(final AbstractRequest retryRequest,
                final String aTag) {
            // The request is kept so the base callback can retry it.
            super(retryRequest, aTag);
        }

        /**
         * See {@code android.os.Parcelable#Parcelable(Parcel)}. Only called by
         * implementations of the Creator interface.
         *
         * @param source a parcel to read from.
         */
        public NoNetworkErrorLoyaltyRefreshCallback(final Parcel source) {
            // Rebuilds the callback from a parcel written by the base class.
            super(source);
        }

        /**
         * Save the loyalty from the response.
         *
         * @param context a context used to persist changes
         * @param response the {@link com.meldelia.levelup.core.net.LevelUpResponse} that was
         *        received.
         * @return the parsed loyalty.
         * @throws org.json.JSONException if data could not be extracted from the API response
         */
        @Override
        protected final Parcelable parseResponse(final Context context,
                final LevelUpResponse response) throws JSONException {
            // A body that is not a JSON object throws JSONException from the JSONObject
            // constructor before anything is stored.
            final Loyalty loyalty = new LoyaltyJsonFactory().from(new JSONObject(response.body));
            // merchant_id is passed as the matching column, so a loyalty row for the same merchant
            // is updated instead of duplicated.
            ProviderSelectionBuilder.insertOrUpdate(
                    context,
                    LoyaltiesColumns.getLoyaltiesUri(context),
                    LoyaltiesColumns.buildLoyaltyValues(loyalty),
                    "merchant_id");
            return loyalty;
        }

        @Override
        public final boolean shouldShowErrorDialog(final FragmentActivity host, final LevelUpResponse response,
                final boolean unrecoverable) {
            // Returns false for every error, recoverable or not, and shows no message.
            return false;
        }
    }

}
