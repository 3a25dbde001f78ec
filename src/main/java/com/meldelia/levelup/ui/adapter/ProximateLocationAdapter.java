/*
 * Fills each simple_list_item_2 row that LocationListAdapter inflates for a ProximateLocation: the
 * first line shows a name, and the second shows the street address, with the distance appended
 * when the distance is not negative.
 */
package com.meldelia.levelup.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.util.DistanceUtils;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.DistanceFormatter;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Lists locations with their distance: the location's name over its street address and how far
 * away it is, when known.
 */
public final class ProximateLocationAdapter extends LocationListAdapter<ProximateLocation> {

    @Override
    protected void bindView(@NonNull final View view, @NonNull final ProximateLocation item) {
        // The title falls back to the merchant's name when the location has none.
        final Location location = item.location;
        ((TextView) ViewFinder.findViewById(view, android.R.id.text1)).setText(
                null == location.getName() ? location.getMerchantName() : location.getName());
        // A missing address becomes empty text. A negative distance means it is unknown, so only
        // the address shows; otherwise the row reads, e.g., "1 Main St · " followed by the
        // distance, which is converted with the mile unit and formatted in miles.
        final String address = null == location.getStreetAddress() ? ""
                : location.getStreetAddress();
        ((TextView) ViewFinder.findViewById(view, android.R.id.text2)).setText(item.distance < 0
                ? address
                : address + " · " + DistanceFormatter.formatDistance(view.getContext(),
                        DistanceUtils.convert(item.distance, DistanceUtils.DistanceUnit.MILE),
                        DistanceUtils.DistanceUnit.MILE));
    }
}
