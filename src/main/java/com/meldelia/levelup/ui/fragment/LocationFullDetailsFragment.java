/*
 * Shows a location's details and, below them, the user's credit there, their loyalty at the
 * merchant and the location's web links. putLocation puts the Location into the arguments, which
 * getLocation later reads. onActivityCreated reveals the full-details block, starts two cursor
 * loaders that share one callbacks type keyed by loader id, and queues a credit request on the
 * application's Volley queue. onDestroy cancels that request through the same listener, and every
 * result handler returns early once the view is gone.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.model.LocationCredit;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.application.VolleyApplication;
import com.meldelia.levelup.ui.callback.WebLinkRefreshCallback;
import com.meldelia.levelup.ui.credit.LocationCreditListener;
import com.meldelia.levelup.ui.credit.LocationCreditRequestFactory;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.HashMap;

/**
 * A location's details, and below them the user's credit there, their loyalty at its merchant
 * and the location's web links. Credit is fetched from the API; loyalty and web links are read
 * from the {@code loyalties} and {@code web_link} tables, which the host's workers fill.
 */
public final class LocationFullDetailsFragment extends AbstractLocationDetailsFragment {

    /**
     * onCreateLoader and onLoadFinished use this id to tell the two queries apart; any other id is
     * treated as the web-link query.
     */
    private static final int LOYALTY_LOADER_ID = IdGenerator.generateId();

    private static final int WEB_LINK_LOADER_ID = IdGenerator.generateId();

    /**
     * Argument key under which putLocation stores the parcelled Location and getLocation reads it
     * back.
     */
    private static final String LOCATION_KEY =
            ExtraKeys.getExtraKey(LocationFullDetailsFragment.class, "location");

    /**
     * Kept so onDestroy can cancel the credit request; it stays null if onActivityCreated never
     * ran, which onDestroy checks for.
     */
    private CreditListener creditListener;

    /**
     * Sets the fragment's arguments to show {@code location}.
     *
     * @param args the arguments bundle.
     * @param location the location to show.
     */
    public void putLocation(@NonNull final Bundle args, @NonNull final Location location) {
        args.putParcelable(LOCATION_KEY, location);
        // The id is also stored through putLocationId, alongside the full Location.
        putLocationId(args, location.getId());
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The full-details block is made visible only here.
        ViewFinder.findViewById(getView(), R.id.levelup_location_full_details)
                .setVisibility(View.VISIBLE);
        final LoaderManager loaderManager = getLoaderManager();
        // Each loader gets its own callbacks instance; initLoader reuses an existing loader with
        // the same id, so a recreated fragment gets its cursor again.
        loaderManager.initLoader(LOYALTY_LOADER_ID, null, new CursorCallbacks());
        loaderManager.initLoader(WEB_LINK_LOADER_ID, null, new CursorCallbacks());
        // The listener must exist before the request is built, because the request takes its
        // location from the listener.
        creditListener = new CreditListener();
        getRequestQueue().add(new LocationCreditRequestFactory().createCreditRequest(
                getActivity().getApplicationContext(), creditListener.location, creditListener));
    }

    @Override
    public void onDestroy() {
        if (null != creditListener) {
            // Cancelling here stops a late credit response from reaching a destroyed fragment.
            getRequestQueue().cancelAll(creditListener);
        }
        super.onDestroy();
    }

    @NonNull
    private RequestQueue getRequestQueue() {
        // A ClassCastException follows if the application class is not a VolleyApplication.
        return ((VolleyApplication) getActivity().getApplicationContext()).getRequestQueue();
    }

    @NonNull
    private Location getLocation() {
        // Returns null if putLocation was never called on the arguments.
        return getArguments().getParcelable(LOCATION_KEY);
    }

    /**
     * Shows the credit once it is loaded; no credit hides its line.
     */
    private final class CreditListener extends LocationCreditListener {

        private CreditListener() {
            // The credit map starts empty and the location comes from the arguments, so this
            // listener can only be built after putLocation.
            super(new HashMap<Long, MonetaryValue>(), new ProximateLocation(getLocation(), -1));
        }

        @Override
        protected void onCreditLoaded(@NonNull final LocationCredit credit) {
            // The response can arrive after the view is torn down.
            if (null == getView()) {
                return;
            }
            final TextView view = ViewFinder.findViewById(getView(),
                    R.id.levelup_location_full_details_credit);
            final MonetaryValue value = credit.getTotalAmountValue();
            // A total of 0 hides the line, while any other amount shows it; the text is set either
            // way.
            view.setVisibility(0 == value.getAmount() ? View.GONE : View.VISIBLE);
            view.setText(OrdinalSuffixes.format(getActivity(),
                    R.string.levelup_location_full_details_available_credit_format, value));
        }
    }

    /**
     * Loads the merchant's loyalty and the location's web links, and shows them.
     */
    private final class CursorCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            final Location location = getLocation();
            // Loyalty rows are filtered by the location's merchant id, while web links are
            // filtered by location id and sorted by web_link_type_id.
            if (LOYALTY_LOADER_ID == id) {
                return new CursorLoader(getActivity(),
                        LoyaltiesColumns.getLoyaltiesUri(getActivity()), null,
                        "merchant_id = ?", new String[] {
                            Long.toString(location.getMerchantId())
                        }, null);
            }
            return new CursorLoader(getActivity(),
                    WebLinkRefreshCallback.getContentUri(getActivity()), null, "location_id = ?",
                    new String[] {
                        Long.toString(location.getId())
                    }, "web_link_type_id");
        }

        @Override
        public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
            // A cursor can be delivered after the view is destroyed.
            if (null == getView()) {
                return;
            }
            if (LOYALTY_LOADER_ID == loader.getId()) {
                showLoyalty(data);
            } else {
                showWebLinks(data);
            }
        }

        @Override
        public void onLoaderReset(@NonNull final Loader<Cursor> loader) {
            // The views are rebuilt from the next cursor.
        }
    }

    private void showLoyalty(@NonNull final Cursor cursor) {
        final TextView view = ViewFinder.findViewById(getView(),
                R.id.levelup_location_full_details_loyalty);
        // Only the first row is read; an empty cursor hides the loyalty line.
        if (cursor.moveToFirst()) {
            view.setVisibility(View.VISIBLE);
            // getColumnIndexOrThrow throws IllegalArgumentException if orders_count or
            // progress_percentage is missing from the cursor.
            view.setText(getString(R.string.levelup_location_full_details_loyalty_format,
                    cursor.getInt(cursor.getColumnIndexOrThrow("orders_count")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("progress_percentage"))));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void showWebLinks(@NonNull final Cursor cursor) {
        final ViewGroup links = ViewFinder.findViewById(getView(),
                R.id.levelup_location_full_details_web_links);
        // Old links are cleared so that each new cursor rebuilds the list instead of appending to
        // it.
        links.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The loader can deliver a cursor that was already walked, so iteration restarts before
        // the first row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final TextView link = (TextView) inflater.inflate(
                    R.layout.levelup_list_item_location_web_link, links, false);
            link.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // Each row's URL is captured in its own final local, so every click listener opens its
            // own link.
            final Uri url = Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("web_url")));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // ActivityNotFoundException is thrown if no app handles ACTION_VIEW for this
                    // URL.
                    startActivity(new Intent(Intent.ACTION_VIEW, url));
                }
            });
            // Links are added in cursor order, that is, by web_link_type_id.
            links.addView(link);
        }
    }
}
