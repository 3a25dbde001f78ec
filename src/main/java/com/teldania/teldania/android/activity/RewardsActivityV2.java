/*
 * Rewards screen with action-bar tabs backed by a ViewPager. On first creation it requests
 * campaign details for each configured campaign id and representation. onStart loads app
 * constants, whose custom attributes decide whether the first two tabs use current or legacy
 * fragment classes, build the tabs once, and trigger a details request for loyalty_campaign_id. A
 * merchant id from the same loader triggers a loyalty request whose result is written to the
 * cache. Tab selection and page swipes update each other.
 */
package com.teldania.teldania.android.activity;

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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teldania.teldania.android.app.R;
import com.meldelia.levelup.core.util.ArgumentUtils;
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
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.CampaignDetailsRefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.view.TabTextView;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/** Display relevant rewards information including new reward campaigns such as visit and raw
 * spend. */
public final class RewardsActivityV2 extends com.meldelia.levelup.ui.activity.BaseDrawerActivity
        implements ActionBar.TabListener {

    /**
     * Static, so every instance of this activity asks the loader manager for the same id and
     * initLoader can reuse an existing loader.
     */
    private static final int loaderId = IdGenerator.generateId();
    RewardsPagerAdapter pagerAdapter;
    ViewPager pager;
    /**
     * Guards against adding a second set of tabs when constants are delivered again.
     */
    private boolean tabsBuilt = false;
    /**
     * Set only from the constants' custom attributes and never reset; passed to the adapter to
     * choose the class for tab 0.
     */
    boolean hasCampaignId = false;
    /**
     * Chooses the class for tab 1 in the same way.
     */
    boolean hasStatusId = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_rewards);
        setTitle(R.string.levelup_title_rewards);

        // tab navigation
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Stays null until constants arrive, because the tabs and adapter are only built in
        // onConstantsLoaded.
        pagerAdapter = null;

        // Requests are sent only on first creation, not when restoring from saved state.
        if (savedInstanceState == null) {
            int[] campaignId = getResources().getIntArray(R.array.levelup_rewards_campaign_ids);
            String[] campaignRep = getResources()
                    .getStringArray(R.array.levelup_rewards_campaign_representations);
            // The two arrays are paired by index, so the representations array must be at least as
            // long as the ids array or this loop throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < campaignId.length; i++) {
                loadCampaign(campaignId[i], campaignRep[i]);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // load system constants
        getSupportLoaderManager().initLoader(loaderId, null, new AppConstantsLoaderCallbacks(this) {

            @Override
            protected void onConstantsLoaded(AppConstants constants) {
                // check if constants has campaign id
                if (constants.getCustomAttributes() != null) {
                    // Only the presence of the key counts here; its value is not checked, even if
                    // it is null.
                    if (constants.getCustomAttributes().containsKey("loyalty_campaign_id")) {
                        hasCampaignId = true;
                    }

                    if (constants.getCustomAttributes().containsKey("loyalty_status_id")) {
                        hasStatusId = true;
                    }

                    // The adapter is built from the flags as they stand on this first delivery;
                    // flags set by a later delivery do not change the tabs.
                    if (!tabsBuilt) {
                        tabsBuilt = true;
                        pagerAdapter = new RewardsPagerAdapter(RewardsActivityV2.this.getSupportFragmentManager(),
                                RewardsActivityV2.this, hasCampaignId, hasStatusId);
                        final ActionBar actionBar = RewardsActivityV2.this.getSupportActionBar();
                        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                        pager = (ViewPager) findViewById(R.id.pager);
                        pager.setAdapter(pagerAdapter);
                        // Swipes move the selected tab; onTabSelected covers the opposite
                        // direction.
                        pager.setOnPageChangeListener(
                                new ViewPager.SimpleOnPageChangeListener() {
                                    @Override
                                    public void onPageSelected(final int position) {
                                        actionBar.setSelectedNavigationItem(position);
                                    }
                                });

                        final String tabFont = getResources().getString(R.string.levelup_font_tabbar);

                        // One tab per fragment class, with the title at the same index, so the
                        // titles array must have at least as many entries.
                        for (int i = 0; i < pagerAdapter.fragmentClasses.length; i++) {
                            final ActionBar.Tab tab = actionBar.newTab();
                            tab.setText(pagerAdapter.tabTitles[i]);
                            tab.setTabListener(RewardsActivityV2.this);

                            // An empty font name keeps the default tab text; otherwise the title
                            // goes in a TabTextView with that font applied.
                            if (! tabFont.isEmpty()) {
                                final TabTextView tv =
                                        new TabTextView(RewardsActivityV2.this,
                                                uk.co.chrisjenx.calligraphy.R.attr.actionBarTabTextStyle);
                                tv.setText(pagerAdapter.tabTitles[i]);
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                final LinearLayout.LayoutParams layoutParams =
                                        new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                tv.setLayoutParams(layoutParams);
                                CalligraphyUtils.applyFontToTextView(
                                        RewardsActivityV2.this, tv, tabFont);
                                tab.setCustomView(tv);
                            }
                            actionBar.addTab(tab);
                        }
                    }
                    String[] campaignRep = RewardsActivityV2.this.getResources()
                            .getStringArray(R.array.levelup_rewards_campaign_representations);
                    // The value must be a String holding an integer: "42" loads campaign 42, while
                    // a non-String value throws ClassCastException and non-numeric text throws
                    // NumberFormatException.
                    if (constants.getCustomAttributes().get("loyalty_campaign_id") != null) {
                        int campaignId = Integer.valueOf(
                                (String) constants.getCustomAttributes().get("loyalty_campaign_id"));

                        // Each listed representation that matches one of the three known names
                        // gets its own details request for this campaign id; any other
                        // representation is skipped.
                        for (String aCampaignRep : campaignRep) {
                            switch (aCampaignRep) {
                                case "raw_spend_based_loyalty_v1":
                                    loadCampaign(campaignId, "raw_spend_based_loyalty_v1");
                                    break;
                                case "item_based_loyalty_v1":
                                    loadCampaign(campaignId, "item_based_loyalty_v1");
                                    break;
                                case "raw_visit_based_loyalty_v1":
                                    loadCampaign(campaignId, "raw_visit_based_loyalty_v1");
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            protected void onDisplayMerchantId(int merchantId) {
                // Builds the loyalty request for this merchant and runs it under one fixed
                // callback key, the callback class name.
                AbstractRequest request = new LoyaltyRequest(RewardsActivityV2.this,
                        new AccessTokenCacheRetriever()
                ).buildLoyaltyRequest(merchantId);
                NoNetworkErrorLoyaltyRefreshCallback callback =
                        new NoNetworkErrorLoyaltyRefreshCallback(request,
                                NoNetworkErrorLoyaltyRefreshCallback.class.getName());
                LevelUpWorkerFragment.restartRequest(
                        RewardsActivityV2.this.getSupportFragmentManager(),
                        request,
                        callback
                );
            }

        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // pager is assigned before the first tab is added, which matters because adding a tab can
        // select it and call this method.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    /**
     * Builds a campaign details request for one id and representation and hands it to the worker
     * fragment with its own callback.
     */
    private void loadCampaign(long id, String rep) {
        AbstractRequest request = (new CampaignDetailsRequest(RewardsActivityV2.this,
                new AccessTokenCacheRetriever()
        )).buildCampaignDetailsRequest(id, rep);

        // one callback key per campaign and representation
        String callbackKey = ArgumentUtils.format("%s_%s_%s",
                CampaignDetailsRefreshCallback.class.getName(), Long.valueOf(id), rep);
        // For id 42 and "item_based_loyalty_v1" the key ends in
        // "CampaignDetailsRefreshCallback_42_item_based_loyalty_v1", so each pair gets a different
        // key.
        CampaignDetailsRefreshCallback callback =
                new CampaignDetailsRefreshCallback(request, callbackKey, id, rep);

        LevelUpWorkerFragment.restartRequest(getSupportFragmentManager(),
                request,
                callback);
    }

    /**
     * Loyalty refresh callback that stores the loaded loyalty in the cache and never retries.
     */
    private static final class NoNetworkErrorLoyaltyRefreshCallback
            extends AbstractRetryingRefreshCallback {

        /**
         * Parcelable needs a public static CREATOR; together with the Parcel constructor below it
         * lets a parcelled callback be rebuilt.
         */
        public static final Parcelable.Creator<NoNetworkErrorLoyaltyRefreshCallback> CREATOR =
                createCreator(NoNetworkErrorLoyaltyRefreshCallback.class);

        /**
         * @param request the AbstractRequest
         * @param callbackKey key for the callback for this request
         */
        public NoNetworkErrorLoyaltyRefreshCallback(final AbstractRequest request,
                                        final String callbackKey) {
            super(request, callbackKey);
        }

        public NoNetworkErrorLoyaltyRefreshCallback(final Parcel parcel) {
            super(parcel);
        }

        /**
         * Returning false for every response means a failed load never shows an error dialog.
         */
        @Override
        public boolean shouldShowErrorDialog(final FragmentActivity activity,
                                   final LevelUpResponse response, final boolean afterRefresh) {
            return false;
        }

        @Override
        protected Parcelable parseResponse(final Context context,
                                           final LevelUpResponse response) throws JSONException {
            // The body is parsed as a JSON object; malformed text throws JSONException to the
            // caller, and nothing is written to the cache.
            final Loyalty programDetails = new LoyaltyJsonFactory().from(new JSONObject(response.body));

            // Update our cache
            ProviderSelectionBuilder.insertOrUpdate(context,
                    LoyaltiesColumns.getLoyaltiesUri(context),
                    LoyaltiesColumns.buildLoyaltyValues(programDetails),
                    "merchant_id");

            // The parsed loyalty is returned after the provider write, so the cache is updated
            // before the caller sees the result.
            return programDetails;
        }
    }

    /**
     * Pages the rewards fragments, one per tab.
     */
    private static final class RewardsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The application context.
         */
        private final Context appContext;

        /**
         * String array of fragment classes that the adapter should gather.
         */
        final String[] fragmentClasses;

        /**
         * String array of tab titles from our resources.
         */
        final String[] tabTitles;

        /**
         * Builds the adapter.
         *
         * @param fm the fragment manager
         * @param context a context
         */
        public RewardsPagerAdapter(final FragmentManager fm,
                                   final Context context, boolean hasCampaignId, boolean hasStatusId) {
            super(fm);

            // Holding the application context keeps the adapter from referencing the activity
            // itself.
            appContext = context.getApplicationContext();
            tabTitles = appContext.getResources().getStringArray(R.array.rewards_tab_titles);
            fragmentClasses = appContext.getResources()
                    .getStringArray(R.array.rewards_fragment_classes);

            // Without loyalty_campaign_id, position 0 uses the first legacy class; without
            // loyalty_status_id, position 1 uses the second. The legacy array therefore needs at
            // least two entries, and the class array needs at least two slots.
            if (!hasCampaignId) {
                fragmentClasses[0] = appContext.getResources()
                        .getStringArray(R.array.rewards_fragment_legacy_classes)[0];
            }

            if (!hasStatusId) {
                fragmentClasses[1] = appContext.getResources()
                        .getStringArray(R.array.rewards_fragment_legacy_classes)[1];
            }
        }

        @Override
        public Fragment getItem(final int position) {
            // The fragment is created by reflection from its class name; FragmentPagerAdapter
            // calls this only when no fragment exists yet for the position.
            return Fragment.instantiate(appContext, fragmentClasses[position]);
        }

        @Override
        public int getCount() {
            // The page count follows the class array; titles are only read by index, so a longer
            // titles array leaves its extra entries unused.
            return fragmentClasses.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return tabTitles[position];
        }
    }

}
