/*
 * Sets up a swipeable tab screen whose pages and tab labels come from two string-array resources,
 * and starts background refreshes of rewards data. The nested adapter reads the fragment class
 * names and titles once. onCreate builds one action-bar tab per class name, and the pager field
 * links tab taps and page swipes in both directions. On first creation only, a nonzero configured
 * campaign id starts a campaign fetch and a user-state fetch for that id. Every onStart sets up a
 * loader whose merchant id, if nonzero, drives a loyalty refresh, and each fetch goes through
 * LevelUpWorkerFragment with a provider URI and a one-argument selection.
 */
package com.meldelia.levelup.ui.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v4.view.ViewPager;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.CampaignRequest;
import com.meldelia.levelup.core.net.request.factory.LoyaltyRequest;
import com.meldelia.levelup.core.net.request.factory.UserStateRequest;
import com.meldelia.levelup.core.storage.provider.CampaignUriBuilder;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.storage.provider.UserStateUriBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.CampaignV15RefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.callback.UserStateRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.AppConstantsLoaderCallbacks;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.view.TabTextView;

import java.util.Locale;

/**
 * Shows the rewards tabs and refreshes the loyalty and campaign data.
 */
public final class RewardsActivity extends BaseDrawerActivity implements ActionBar.TabListener {

    /**
     * ID of the rewards loader.
     */
    private static final int rewardsLoaderId = IdGenerator.generateId();

    /**
     * Assigned in onCreate before any tab is added, because adding the first tab can select it and
     * call onTabSelected, which reads this field.
     */
    ViewPager pager;

    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The layout must contain the view with id pager, which is cast to ViewPager below.
        setContentView(R.layout.levelup_activity_rewards);
        setTitle(R.string.levelup_title_rewards);

        // The result is used without a null check, so the activity theme must supply an action
        // bar.
        final ActionBar actionBar = getSupportActionBar();
        // Tab navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // The adapter keeps only the application context, so handing it this activity does not tie
        // the adapter to the activity's lifetime.
        final RewardsPagerAdapter pagerAdapter = new RewardsPagerAdapter(getSupportFragmentManager(), this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Swipes update the selected tab here, and onTabSelected moves the pager when a tab is
        // tapped, so both stay on the same index.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(final int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // An empty font name keeps the default tab text; any other value makes each tab use a
        // custom TabTextView with that font applied.
        final String font = getResources().getString(R.string.levelup_font_tabbar);

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < pagerAdapter.fragmentClasses.length; i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the ActionBar.d interface, as the callback (listener) for
            // when this tab is selected.
            final ActionBar.Tab tab = actionBar.newTab();

            // tabTitles is indexed within the bounds of fragmentClasses, so the titles array needs
            // at least as many entries as levelup_loyalty_fragment_classes or this throws
            // ArrayIndexOutOfBoundsException.
            tab.setText(pagerAdapter.tabTitles[i]);
            tab.setTabListener(this);
            if (!font.isEmpty()) {
                // The view is built with the action-bar tab text style attribute so it matches
                // plain tabs, and it is ellipsized at the end for long titles.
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
                // Calligraphy applies the font named by the resource string to this single view
                // only.
                uk.co.chrisjenx.calligraphy.CalligraphyUtils.applyFontToTextView(this,
                        tabTextView, font);
                // The custom view is what the tab displays; setText above still gives the tab its
                // title.
                tab.setCustomView(tabTextView);
            }
            actionBar.addTab(tab);
        }

        // A null bundle means first creation, so these requests are not started again after a
        // rotation or restore.
        if (null == bundle) {
            // getInteger yields an int that is widened to long; 0 means no visit-based campaign is
            // configured and skips both requests.
            final long visitBasedCampaignId = getResources().getInteger(
                                                    R.integer.levelup_visit_based_loyalty_campaign_id);
            if (0 != visitBasedCampaignId) {
                // Refresh the visit-based loyalty campaign.
                final ApiRequestBuilder campaignRequestBuilder = new CampaignRequest(this,
                        new AccessTokenCacheRetriever());
                // The builder supplies only its context and token retriever; the path is formatted
                // from "campaigns" and the id, so id 7 gives campaigns/7 under v15.
                final LevelUpRequest campaignRequest = new LevelUpRequest(
                        campaignRequestBuilder.context, HttpMethod.GET, "v15",
                        ArgumentUtils.format("%s/%d", "campaigns", visitBasedCampaignId), null,
                        null, campaignRequestBuilder.accessTokenRetriever);
                // The callback is tagged with its class name and keeps the request it was made
                // for.
                final CampaignV15RefreshCallback campaignCallback = new CampaignV15RefreshCallback(
                        campaignRequest, CampaignV15RefreshCallback.class.getName());
                final Uri campaignsUri = CampaignUriBuilder.getCampaignsUri(this);
                // The selection "id = ?" with the id as its only argument, e.g. {"7"}, points at
                // the one stored campaign row.
                final String campaignSelection = String.format(Locale.US, "%s = ?", "id");
                final String[] campaignSelectionArgs = {Long.toString(visitBasedCampaignId)};
                // Both this call and the user-state call below go to the same fragment manager,
                // each with its own callback class and tag.
                LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), campaignRequest, campaignCallback,
                        campaignsUri, campaignSelection, campaignSelectionArgs);

                // Refresh the user state of the visit-based loyalty campaign.
                final ApiRequestBuilder userStateRequestBuilder = new UserStateRequest(this,
                        new AccessTokenCacheRetriever());
                // Same id and version, with the path extended by user_state, e.g.
                // campaigns/7/user_state.
                final LevelUpRequest userStateRequest = new LevelUpRequest(
                        userStateRequestBuilder.context, HttpMethod.GET, "v15",
                        ArgumentUtils.format("%s/%d/%s", "campaigns", visitBasedCampaignId,
                                "user_state"), null, null,
                        userStateRequestBuilder.accessTokenRetriever);
                // Unlike the campaign callback above, this callback also receives the campaign id.
                final UserStateRefreshCallback userStateCallback = new UserStateRefreshCallback(
                        userStateRequest, UserStateRefreshCallback.class.getName(),
                        visitBasedCampaignId);
                final Uri userStateUri = UserStateUriBuilder.getUserStateUri(this);
                // User-state rows are matched by campaign_id rather than by id.
                final String userStateSelection = String.format(Locale.US, "%s = ?",
                        "campaign_id");
                final String[] userStateSelectionArgs = {Long.toString(visitBasedCampaignId)};
                LevelUpWorkerFragment.startRequest(getSupportFragmentManager(), userStateRequest, userStateCallback,
                        userStateUri, userStateSelection, userStateSelectionArgs);
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // The loader id is fixed for the class, and the anonymous callbacks override
        // onDisplayMerchantId, which receives the merchant id used for the loyalty refresh.
        getSupportLoaderManager().initLoader(rewardsLoaderId, null, new AppConstantsLoaderCallbacks(this) {
            @Override
            protected final void onDisplayMerchantId(final int merchantId) {
                // A merchant id of 0 skips the refresh entirely.
                if (0 != merchantId) {
                    // Refresh the loyalty for the merchant.
                    final AbstractRequest loyaltyRequest = new LoyaltyRequest(RewardsActivity.this,
                            new AccessTokenCacheRetriever()).buildLoyaltyRequest(merchantId);
                    final LoyaltyRefreshCallback loyaltyCallback = new LoyaltyRefreshCallback(
                            loyaltyRequest, LoyaltyRefreshCallback.class.getName());
                    final Uri loyaltiesUri = LoyaltiesColumns.getLoyaltiesUri(RewardsActivity.this);
                    // For merchant 42, this selects "merchant_id = ?" with the arguments {"42"}.
                    final String selection = String.format(Locale.US, "%s = ?", "merchant_id");
                    final String[] selectionArgs = {Long.toString(merchantId)};
                    // This uses restartRequest, unlike the start calls in onCreate, and it runs on
                    // every onStart rather than only on first creation.
                    LevelUpWorkerFragment.restartRequest(
                            RewardsActivity.this.getSupportFragmentManager(),
                            loyaltyRequest,
                            loyaltyCallback,
                            loyaltiesUri,
                            selection,
                            selectionArgs);
                }
            }
        });

    }

    /**
     * Tab positions equal page indexes because tabs are added in adapter order.
     */
    @Override
    public final void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction transaction) {
        pager.setCurrentItem(tab.getPosition());
    }

    /**
     * No extra work is needed when a tab loses or regains selection, because the pager already
     * shows the right page.
     */
    @Override
    public final void onTabUnselected(final ActionBar.Tab tab,
            final FragmentTransaction transaction) {
    }

    @Override
    public final void onTabReselected(final ActionBar.Tab tab,
            final FragmentTransaction transaction) {
    }

    /**
     * Fragment pager providing content fragments for each of the app's
     * sections.
     */
    private static final class RewardsPagerAdapter extends FragmentPagerAdapter {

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
        public RewardsPagerAdapter(final FragmentManager appCompatActivityDerp, final Context context) {
            // The fragment manager passed in owns the page fragments.
            super(appCompatActivityDerp);
            // Avoid leaking the activity context.
            appContext = context.getApplicationContext();

            // Get the fragment classes and titles.
            tabTitles = appContext.getResources().getStringArray(
                    R.array.levelup_loyalty_tab_titles);

            // Its length sets both getCount and the number of tabs; tabTitles is only read at
            // indexes below it.
            fragmentClasses = appContext.getResources().getStringArray(
                    R.array.levelup_loyalty_fragment_classes);
        }

        @Override
        public final Fragment getItem(final int i) {
            // Creates the page fragment from its class name, so each listed class needs a public
            // no-argument constructor; the pager adapter calls this only when no fragment exists
            // yet for the position.
            return Fragment.instantiate(appContext, fragmentClasses[i]);

        }

        @Override
        public final int getCount() {
            return fragmentClasses.length;
        }

        @Override
        public final CharSequence getPageTitle(final int position) {
            // Uses the same index as getItem, so each title lines up with its fragment class.
            return tabTitles[position];
        }
    }
}
