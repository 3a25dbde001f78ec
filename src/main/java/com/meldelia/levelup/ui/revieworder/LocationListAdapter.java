package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.LocationCredit;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.application.VolleyApplication;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.credit.LocationCreditListener;
import com.meldelia.levelup.ui.credit.LocationCreditRequestFactory;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;

import java.util.HashMap;
import java.util.Locale;

/**
 * Lists locations with their merchant name and available credit. Credit is fetched per row and
 * looked up in creditCache by location ID.
 */
public final class LocationListAdapter extends ListBackedAdapter {

    /**
     * A {@link LocationCreditListener} that changes the {@link android.widget.TextView}'s text when
     * credit amount information is available.
     */
    private final class CreditAmountUpdater extends LocationCreditListener {
        private final TextView textView;

        /**
         * Instantiates a new {@link LocationCreditListener}.
         *
         * @param _creditCache    The cache of queried credit values.
         * @param _location       The location to get credit information for.
         * @param _amountTextView The {@link android.widget.TextView} to update.
         */
        public CreditAmountUpdater(@NonNull final HashMap<Long, MonetaryValue> _creditCache,
                @NonNull final ProximateLocation _location, @NonNull final TextView _amountTextView) {
            super(_creditCache, _location);
            textView = _amountTextView;
        }

        @Override
        protected final void onCreditLoaded(@NonNull final LocationCredit _locationCredit) {
            // The same listener is reused when its view is rebound to another location.
            setCreditText(textView, _locationCredit.getTotalAmountValue());
        }
    }

    // Requests created for each credit listener.
    private final HashMap<LocationCreditListener, JsonObjectRequest> requestsByLocation;

    // A simple cache for queried credit values.
    private final HashMap<Long, MonetaryValue> creditCache;

    private final Context context;

    private final RequestQueue requestQueue;

    // True if a location's name should be displayed, false otherwise.
    private final boolean showLocationName;

    /**
     * @param _context The context used to format credit and to create requests.
     */
    public LocationListAdapter(@NonNull final Context _context) {
        requestsByLocation = new HashMap<LocationCreditListener, JsonObjectRequest>();
        creditCache = new HashMap<Long, MonetaryValue>();
        // Always false here, so rows show only the merchant name.
        showLocationName = false;
        context = _context;
        final Context baseContext = context.getApplicationContext();
        // Uses the application's request queue when the application provides one.
        requestQueue = (baseContext instanceof VolleyApplication)
                ? ((VolleyApplication) baseContext).getRequestQueue()
                : ArgumentUtils.checkNotNull(Volley.newRequestQueue(context));

    }

    /**
     * Fills the views of {@code convertView} with data from {@code _parcelable}, which should
     * be a {@link ProximateLocation} instance.
     */
    @Override
    protected final void bindView(@NonNull final View convertView, Parcelable _parcelable) {
        // Items are expected to be ProximateLocation instances; a null item leaves the view as it
        // was.
        final ProximateLocation proximateLocation = (ProximateLocation) _parcelable;

        if (null != proximateLocation) {
            final Location location = proximateLocation.location;
            final TextView text1 = (TextView) convertView.findViewById(android.R.id.text1);
            final TextView creditText =
                    (TextView) convertView
                            .findViewById(AppResources.IdResources.levelup_list_item_credit_text);

            // A listener is created once per credit view and survives recycling. Later binds
            // retarget it instead of creating another.
            if ((LocationCreditListener) creditText
                    .getTag(AppResources.IdResources.levelup_list_item_claim_listener) == null) {
                // Attach a credit listener to views that don't have one yet.
                //
                creditText.setTag(AppResources.IdResources.levelup_list_item_claim_listener,
                        new CreditAmountUpdater(creditCache, proximateLocation, creditText));

            }

            final boolean listOnlyPrintMerchantName = showLocationName;

            final String merchantName = location.getMerchantName();

            text1.setText(listOnlyPrintMerchantName
                    && !TextUtils.isEmpty(location.getName())
                    // Merchant name followed by location name in parenthesis.
                    ? merchantName + String.format(Locale.US, " (%s)",
                            location.getName())
                    : merchantName);

            final MonetaryValue cachedCreditValue =
                    creditCache.get(proximateLocation.location.getId());

            // A cached value is shown at once; otherwise the text is cleared and a request is
            // made.
            if (cachedCreditValue == null) {

                // Cleared first, so a recycled row never shows the previous location's credit
                // while loading.
                setCreditText(creditText, null);

                final LocationCreditListener listener =
                        ArgumentUtils
                                .checkNotNull((LocationCreditListener) creditText
                                        .getTag(AppResources.IdResources.levelup_list_item_claim_listener));
                // A listener already in the map may still have a request pending for the location
                // this view showed before.
                if (requestsByLocation.containsKey(listener)) {

                    // Cancel the listener's earlier request.
                    requestQueue.cancelAll(listener);
                }
                // Ensure the listener is pointing to the new data set.
                //
                listener.location = proximateLocation;

                // Create a new request.
                final LocationCreditRequestFactory requestFactory = new LocationCreditRequestFactory();
                final JsonObjectRequest request =
                        requestFactory.createCreditRequest(context, proximateLocation, listener);
                // Keyed by listener, so each credit view has one entry, replaced on every rebind.
                requestsByLocation.put(listener, request);
                requestQueue.add(request);

            } else {
                requestQueue.cancelAll(creditText
                        .getTag(AppResources.IdResources.levelup_list_item_claim_listener));

                // Nothing needs loading when the value is cached.
                setCreditText(creditText, cachedCreditValue);
            }
        }
    }

    @Override
    protected final int getLayoutId() {
        return AppResources.LayoutIds.levelup_list_item_location_all_locations;
    }

    /**
     * Based on {@code credit}, displays its credit to {@code creditText}. Nothing is shown when
     * there is no credit.
     */
    protected final void setCreditText(@NonNull final TextView creditText,
            @Nullable final MonetaryValue credit) {

        // Null and zero both blank the text instead of showing a zero amount.
        creditText.setText(credit == null || 0 == credit.getAmount()
                ? null // show nothing
                : OrdinalSuffixes.format(
                        context,
                        AppResources.StringIds.levelup_location_full_details_available_credit_format,
                        (MonetaryValue) credit));
    }
}
