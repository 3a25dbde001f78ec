package com.meldelia.levelup.ui.revieworder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DistanceUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.util.DistanceFormatter;

import java.util.List;

/**
 * An adapter that decorates the given {@link ParcelableListAdapter} of locations by inserting
 * section headers that display the distance of the items that follow them.
 */
public final class DistanceHeaderAdapter extends SectionedListAdapter
        implements ItemsAdapter<ProximateLocation> {

    /**
     * Builds section headers based on the
     * {@link com.meldelia.levelup.ui.model.ProximateLocation#distance} value of the items in the
     * payload adapter.
     */
    private static final class DistanceSectionBuilder implements
            SectionBuilder<Float, ListAdapter> {
        private DistanceSectionBuilder() {

        }
        /**
         * Headers appear wherever the rounded mile distance changes, so sections are only as
         * ordered as the wrapped items. Unsorted input gets a header at every change.
         */
        @Override
        public final void build(@NonNull final Inserter<Float, ListAdapter> inserter,
                final Object item, final Object previousItem, final int position) {
            final ProximateLocation location = (ProximateLocation) item;
            final ProximateLocation previous = (ProximateLocation) previousItem;

            // Rounded distance of the previous item, or -1 if there is none.
            //
            float distance = -1;
            if (previousItem != null) {
                if (null != previous) {
                    distance =
                            roundDistance(DistanceUtils.convert(
                                    previous.distance, DistanceUtils.DistanceUnit.MILE));
                }
            }

            // Add a header whenever the rounded distance changes from the previous item.
            //
            final float convertedDistance =
                    roundDistance(DistanceUtils.convert(location.distance,
                            DistanceUtils.DistanceUnit.MILE));
            // Exact float comparison works here because both sides go through the same conversion
            // and rounding.
            if (distance != convertedDistance) {
                inserter.insert(convertedDistance, position);
            }
        }

        private static float roundDistance(final float _distance) {
            // Hide "0.0 miles away" in the event that a device is at the user's current
            // location.
            //
            return 0 == _distance ? DistanceUtils.round(0.0001f)
                    : DistanceUtils.round(_distance);
        }
    }

    /**
     * Typed reference to the wrapped adapter, kept for setItems.
     */
    private final ParcelableListAdapter<ProximateLocation> delegate;

    /**
     * Distance header view adapter. Wraps {@code _payloadAdapter}, inserting a header wherever
     * the rounded distance of its {@link ProximateLocation}s changes.
     */
    public DistanceHeaderAdapter(
            @NonNull final ParcelableListAdapter<ProximateLocation> _payloadAdapter) {
        super(_payloadAdapter, new DistanceSectionBuilder());
        delegate = _payloadAdapter;
    }

    /**
     * Sets the adapter data to {@code items}, and rebuilds section headers.
     */
    @Override
    public final void setItems(@NonNull final List<ProximateLocation> _items) {
        // Headers are rebuilt only when the wrapped adapter reports this change to its observers.
        delegate.setItems(_items);
    }

    /**
     * Sets the text in the {@link View} according to {@code data} being the distance and
     * {@code position} being whether or not it is 0 (nearest) or 1+ (farther away).
     */
    @Override
    protected final void bindHeaderView(
            @NonNull final View root, final Object data, final int position) {
        // Header data is always the Float inserted by DistanceSectionBuilder.
        final float number = (Float) data;

        final TextView nearbyText = (TextView) root.findViewById(android.R.id.text1);

        // A header layout without text1 is left unbound.
        if (null != nearbyText) {
            final String bestFormattedNumber =
                    DistanceFormatter.formatDistance(
                            ArgumentUtils
                                    .checkNotNull(root.getContext()),
                            number, DistanceUtils.DistanceUnit.MILE);

            final int formatId;

            // This is the whole list position, so only a header at the very top gets the "near
            // you" wording.
            if (position == 0) {
                formatId =
                        AppResources.StringIds.levelup_locations_list_within_distance_near_you_format;
            } else {
                formatId =
                        AppResources.StringIds.levelup_locations_list_within_distance_format;
            }

            final String formattedString =
                    root.getResources().getString(formatId, bestFormattedNumber);

            nearbyText.setText(formattedString);
        }
    }

    @Override
    protected final int getHeaderLayoutId() {
        return AppResources.LayoutIds.levelup_list_item_header;
    }
}
