package com.meldelia.levelup.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.LocationRequestFactory;
import com.meldelia.levelup.core.net.request.factory.MerchantRequest;
import com.meldelia.levelup.core.net.request.factory.WebLinkRequestBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.callback.LocationRefreshCallback;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.callback.WebLinkRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.LocationFullDetailsFragment;

/**
 * Activity used to display a store/merchant's full details.
 */
public class LocationFullDetailsActivity extends BaseDrawerActivity {

    /**
     * Extra key for the {@link Location} object to display.
     */
    private static final String locationExtra =
            ExtraKeys.getExtraKey(LocationFullDetailsActivity.class,
                    "location");

    /**
     * Tag that is used for the {@link LevelUpWorkerFragment} associated with loyalty refresh.
     */
    private static final String loyaltyRefreshTag = "" // Spacer
            + LocationFullDetailsActivity.class.getName() + ".LOYALTY_REFRESH_FRAGMENT";

    /**
     * Tag that is used for the {@link LevelUpWorkerFragment} associated with location refresh.
     */
    private static final String locationRefreshTag = "" // Spacer
            + LocationFullDetailsActivity.class.getName() + ".LOCATION_REFRESH_FRAGMENT";

    /**
     * Tag that is used for the {@link LevelUpWorkerFragment} associated with web link refresh.
     */
    private static final String webLinkRefreshTag = "" // Spacer
            + LocationFullDetailsActivity.class.getName() + ".WEB_LINK_REFRESH_FRAGMENT";

    /**
     * The key that will be used to store ("put") a {@link Location} into the passed intent and also
     * to retrieve that Location from the intent.
     * 
     * @param intent the {@link Intent} in which to put a {@link Location} using the
     *        {@code LocationFullDetailsActivity} key.
     * @param location the Location to place in the intent.
     */
    public static void putLocationExtra(final Intent intent, final Location location) {
        intent.putExtra(locationExtra, location);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelup_activity_full_location_details);
        setTitle(R.string.levelup_title_location_details);

        if (null == savedInstanceState) {
            // Only add the fragments when starting for the first time.

            final FragmentTransaction t = getSupportFragmentManager().beginTransaction();

            // The location extra is required. Its id and merchant id feed every request below.
            final Location location = (Location) getIntent().getParcelableExtra(locationExtra);

            final LocationFullDetailsFragment locationDetailsFragment =
                    new LocationFullDetailsFragment();
            locationDetailsFragment.putLocation(new Bundle(), location);

            // The details fragment and the three worker fragments all join this one transaction.
            t.add(R.id.levelup_activity_content, locationDetailsFragment,
                    LocationFullDetailsFragment.class.getName());

            // Fetch the location details.

            final LocationRequestFactory requestFactory =
                    new LocationRequestFactory(this);
            final AbstractRequest locationRequest =
                    requestFactory
                            .newLocationRequest(location.getId());
            final LocationRefreshCallback locationCallback =
                    new LocationRefreshCallback(locationRequest, locationRefreshTag);
            // Each worker gets its own tag, so the location, loyalty and web-link requests stay
            // separate fragments that can each be found by tag.
            t.add(LevelUpWorkerFragment.newInstance(locationRequest, locationCallback),
                    locationRefreshTag);

            // Fetch the merchant's loyalty configuration.

            final MerchantRequest loyaltyRequestFactory =
                    new MerchantRequest(this,
                            new AccessTokenCacheRetriever());
            final AbstractRequest loyaltyRequest =
                    loyaltyRequestFactory.build(location.getMerchantId());
            final LoyaltyRefreshCallback loyaltyCallback =
                    new LoyaltyRefreshCallback(loyaltyRequest, loyaltyRefreshTag);
            t.add(LevelUpWorkerFragment.newInstance(loyaltyRequest, loyaltyCallback),
                    loyaltyRefreshTag);

            // Fetch the location's web links.

            final ApiRequestBuilder requestBuilder = new WebLinkRequestBuilder(this);
            final long id = location.getId();

            // Built directly against API version "v15", using the builder's context and token
            // retriever. Example: location id 42 gives the path "locations/42/web_links".
            final LevelUpRequest webLinkRequest = new LevelUpRequest(requestBuilder.context,
                    HttpMethod.GET, "v15",
                    ArgumentUtils.format("locations/%s/web_links", Long.valueOf(id)), null, null,
                    requestBuilder.accessTokenRetriever);
            // Unlike the other two callbacks, this one takes only the location id and no tag.
            final WebLinkRefreshCallback webLinksCallback =
                    new WebLinkRefreshCallback(location.getId());

            t.add(LevelUpWorkerFragment.newInstance(webLinkRequest, webLinksCallback),
                    webLinkRefreshTag);

            t.commit();
        }
    }
}
