/*
 * Shows featured locations as pager pages, each with the merchant name as an overlay title and an
 * image whose URL comes from a LocationRequest built for the location's ID. ItemPagerAdapter
 * inflates getLayoutId for each page, calls bindView with the item at that position, and attaches
 * the click callback. The shared ImageLoader is kept here and passed to every image view.
 */
package com.meldelia.levelup.ui.revieworder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.Location;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.request.factory.LocationRequest;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.model.ProximateLocation;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

import java.util.List;

public final class FeaturedLocationPagerAdapter extends
        ItemPagerAdapter {

    private final ImageLoader imageLoader;

    public FeaturedLocationPagerAdapter(@NonNull final Context _context,
            @NonNull final List<ProximateLocation> _items,
            @NonNull final ItemPagerAdapter.ItemClickCallback<ProximateLocation> _itemClickCallback,
            @NonNull final ImageLoader _imageLoader) {
        // The superclass keeps the application context, stores the items and calls
        // notifyDataSetChanged; pages are bound later in instantiateItem, after imageLoader is
        // assigned.
        super(_context, _items, _itemClickCallback);
        imageLoader = _imageLoader;
    }

    /**
     * Binds {@code data} to {@code view} as a merchant icon.
     */
    @Override
    public final void bindView(@NonNull final View view, @NonNull final Object data) {
        final ProximateLocation proximateLocation = (ProximateLocation) data;
        final Location location = proximateLocation.location;

        final WebImageViewWithSummaryOverlay webImageView = (WebImageViewWithSummaryOverlay) view
                .findViewById(AppResources.IdResources.levelup_location_list_featured_webimageview);

        webImageView.setOverlayTitle(location.getMerchantName());

        final Context context = view.getContext();

        // The overlay title is set before this step, so a failed request build still leaves the
        // merchant name on the page.
        try {
            webImageView
                    .setImageUrl(
                            new LocationRequest(context).build(
                                    context, location.getId()).getUrl().toString(),
                            imageLoader);
        } catch (AbstractRequest.InvalidRequestException exception) {
            // The image is left unset.
        }
    }

    /**
     * ItemPagerAdapter inflates this layout once for each page it instantiates.
     */
    @Override
    protected final int getLayoutId() {

        return AppResources.LayoutIds.levelup_viewpager_featured_places;
    }
}
