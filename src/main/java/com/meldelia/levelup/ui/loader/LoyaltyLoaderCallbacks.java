package com.meldelia.levelup.ui.loader;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.loader.LoyaltyLoader;

/**
 * Loader callbacks for loading a {@link Loyalty}.
 */
public final class LoyaltyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Loyalty> {

    private final LoyaltyCallbacks callback;

    private final String locationKey;

    /**
     * Null when built from a location key; then the ID is read from the loader arguments instead.
     */
    private Long merchantId;

    /**
     * @param callbacks callback to be invoked with data.
     * @param key the key of the {@code Location} in the loader's arguments, whose merchant ID is
     * used.
     */
    public LoyaltyLoaderCallbacks(
            final LoyaltyCallbacks callbacks,
            final String key) {

        this.callback = callbacks;
        this.locationKey = key;
    }

    /**
     * @param callbacks callback to be invoked with data.
     * @param merchantId the merchant ID.
     */
    public LoyaltyLoaderCallbacks(
            final LoyaltyCallbacks callbacks,
            final Long merchantId) {

        this.callback = callbacks;
        this.merchantId = merchantId; // nullable
        this.locationKey = null; // not needed, but "final"
    }

    @Override
    public final Loader<Loyalty> onCreateLoader(final int id, final Bundle args) {

        final long realMerchantId;

        // Without a merchant ID, it is read from the Location stored in the arguments.
        if (null != this.merchantId) {
            realMerchantId = merchantId;
        } else {
            // This path needs non-null args holding a Location under locationKey; a missing
            // Location fails when its merchant ID is read.
            final Location location =
                    ArgumentUtils.checkNotNull(args).getParcelable(this.locationKey);

            realMerchantId = location.getMerchantId();
        }

        // The host from getActivity() goes through ArgumentUtils.checkNotNull, so it is expected
        // to be non-null when the loader is created.
        return new LoyaltyLoader(
                ArgumentUtils.checkNotNull(this.callback.getActivity()), realMerchantId);
    }

    @Override
    public final void onLoadFinished(final Loader<Loyalty> loader, final Loyalty data) {

        // Results are ignored once the host's isFinishing() returns true; null data is also
        // dropped, so onLoyaltyLoaded only sees a non-null Loyalty.
        if (!callback.getActivity().isFinishing()) {
            if (data != null) {
                this.callback.onLoyaltyLoaded(data);
            }
        }
    }

    @Override
    public final void onLoaderReset(final Loader<Loyalty> loader) { }
}
