/*
 * Loader callbacks that load a Boolean through PaymentTokenLoader, report it to subclasses as
 * payment enabled or disabled, and hand them a GET request for the payment_token endpoint. Results
 * are ignored whenever isRequestAllowed() returns false. The requestInFlight flag lets the request
 * be built and handed out at most once between loader resets. Once onLoaderReset clears the flag,
 * the next finished load builds a fresh request.
 */
package com.meldelia.levelup.ui.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.api.request.TokenRequestBuilder;
import com.meldelia.levelup.ui.loader.PaymentTokenLoader;

public abstract class PaymentTokenLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Whether the payment token request has already been handed out since the last reset of the
     * loader.
     */
    private boolean requestInFlight;
    private final Context context;

    public PaymentTokenLoaderCallbacks(final Context context) {

        this.context = context;
    }

    @Override
    public final Loader<Boolean> onCreateLoader(final int id, final Bundle args) {

        return new PaymentTokenLoader(this.context);
    }

    @Override
    public final void onLoadFinished(final Loader<Boolean> loader, final Boolean data) {

        // This check comes first, so while it returns false, neither payment hook nor
        // onRequestReady runs and requestInFlight stays unchanged.
        if (isRequestAllowed()) {
            // A null result fires neither onPaymentEnabled nor onPaymentDisabled, but it still
            // lets the request be built below.
            if (data != null) {
                if (data) {
                    onPaymentEnabled();
                } else {
                    onPaymentDisabled();
                }
            }
            // The request is built and passed to onRequestReady only once; the flag is cleared
            // only by onLoaderReset.
            if (!this.requestInFlight) {
                this.requestInFlight = true;

                // Only the builder's context and access token retriever are used. The request is
                // assembled directly as a GET to payment_token with version v15 and both remaining
                // arguments null.
                final ApiRequestBuilder requestBuilder =
                        new TokenRequestBuilder(this.context, new AccessTokenCacheRetriever());
                final LevelUpRequest paymentTokenRequest =
                        new LevelUpRequest(requestBuilder.context, HttpMethod.GET, "v15",
                                "payment_token", null, null, requestBuilder.accessTokenRetriever);

                // data is passed unchanged, so it may be null here.
                onRequestReady(data, paymentTokenRequest);
            }
        }
    }

    @Override
    public final void onLoaderReset(final Loader<Boolean> loader) {

        this.requestInFlight = false;
    }

    /**
     * Does nothing by default. It receives the loaded value and the freshly built request once per
     * reset cycle.
     */
    protected void onRequestReady(
            final Boolean data, final AbstractRequest paymentTokenRequest) { }

    /**
     * Return false when loaded results should no longer be handled.
     */
    protected abstract boolean isRequestAllowed();

    protected void onPaymentEnabled() { }

    protected void onPaymentDisabled() { }
}
