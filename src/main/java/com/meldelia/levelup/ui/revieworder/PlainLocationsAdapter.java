/*
 * Shows each ProximateLocation as a two-line row, with the location's merchant name on top and its
 * distance in miles underneath. The second line is left empty when the distance is unknown.
 */
package com.meldelia.levelup.ui.revieworder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.core.util.DistanceUtils;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.DistanceFormatter;

/**
 * Lists locations with their merchant name and their distance, when it is known.
 */
public final class PlainLocationsAdapter extends ListBackedAdapter<ProximateLocation> {

    @Override
    protected int getLayoutId() {
        // This is the platform's two-line list item, which provides the text1 and text2 views that
        // bindView fills.
        return android.R.layout.simple_list_item_2;
    }

    /**
     * A negative distance counts as unknown and sets null, which leaves the second line empty.
     * Otherwise the distance is converted to miles and passed to DistanceFormatter, which rounds
     * it to one decimal.
     */
    @Override
    protected void bindView(@NonNull final View view, @NonNull final ProximateLocation item) {
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(item.location.getMerchantName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(0 > item.distance ? null
                : DistanceFormatter.formatDistance(view.getContext(),
                        DistanceUtils.convert(item.distance, DistanceUtils.DistanceUnit.MILE),
                        DistanceUtils.DistanceUnit.MILE));
    }
}
