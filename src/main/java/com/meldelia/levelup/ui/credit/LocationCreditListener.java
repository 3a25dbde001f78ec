package com.meldelia.levelup.ui.credit;

import com.android.volley.Response;
import com.meldelia.levelup.core.model.LocationCredit;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.factory.json.LocationCreditJsonFactory;
import com.meldelia.levelup.ui.model.ProximateLocation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callbacks for location credit updates.
 */
public abstract class LocationCreditListener implements Response.Listener<JSONObject> {

    /**
     * The map of location IDs to amounts.
     */
    private final HashMap<Long, MonetaryValue> totalAmounts;

    /**
     * The location where credit is being received.
     */
    public ProximateLocation location;
    /**
     * API Method.
     *
     * {@inheritDoc}
     */
    @Override
    public final void onResponse(final JSONObject response) {
            // If parsing fails, the method returns quietly: the map is not updated and the
            // subclass is not notified.
            final LocationCredit credit;
            try {
                credit = new LocationCreditJsonFactory().from(response);
            } catch (final JSONException e) {
                return;
            }
            // The map is keyed by location id, so a later response for the same location replaces
            // the earlier amount. The map is updated before the subclass is notified.
            totalAmounts.put(location.location.getId(), credit.getTotalAmountValue());
            // Notify the subclass of the loaded credit.
            onCreditLoaded(credit);
    }

    /**
     * Handle new credit that was loaded.
     *
     * @param credit the loaded credit
     */
    protected abstract void onCreditLoaded(final LocationCredit credit);

    /**
     * Credit listener.
     *
     * @param totalAmounts the map of total amounts to update
     * @param location the location producing credit
     */
    public LocationCreditListener(final HashMap<Long, MonetaryValue> totalAmounts,
            final ProximateLocation location) {
        this.location = location;
        // The caller's map is kept by reference, so the caller sees every update made here.
        this.totalAmounts = totalAmounts;
    }
}
