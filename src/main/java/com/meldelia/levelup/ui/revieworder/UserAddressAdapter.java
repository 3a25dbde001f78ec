/*
 * Shows each UserAddress as a two-line row, with the street address on top and the locality,
 * region and postal code underneath.
 */
package com.meldelia.levelup.ui.revieworder;

import android.view.View;
import android.widget.TextView;

import com.meldelia.levelup.core.model.UserAddress;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Lists the user's addresses: the street address over the locality, region and postal code.
 */
public final class UserAddressAdapter extends ListBackedAdapter<UserAddress> {

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    /**
     * The second line is joined as "locality, region postal code", so "Springfield", "IL" and
     * "62701" become "Springfield, IL 62701". A null part would appear as the text "null".
     */
    @Override
    protected void bindView(final View view, final UserAddress item) {
        ((TextView) ViewFinder.findViewById(view, android.R.id.text1))
                .setText(item.getStreetAddress());
        ((TextView) ViewFinder.findViewById(view, android.R.id.text2)).setText(
                item.getLocality() + ", " + item.getRegion() + " " + item.getPostalCode());
    }
}
