package com.meldelia.levelup.ui.fragment.interstitial;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.AnonymousRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DisplayUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

/**
 * {@link Fragment} that contains most of the setup that is common in fragments which are responsible for displaying an
 * {@link Interstitial} with an image that contains a caption.
 */
public abstract class AbstractImageCaptionedInterstitialFragment extends AbstractInterstitialFragment {

    private ImageLoader mImageLoader;

    /**
     * Final so that subclasses cannot skip this setup; the super call checks the arguments before
     * the image loader is fetched.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here so the loader is ready when onCreateView hands it to the overlay.
        mImageLoader = ImageLoaderFactory.getImageLoader(getActivity());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Not attached to the container, because the fragment manager adds the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout.levelup_fragment_interstitial, container, false);

        final Interstitial interstitial = getInterstitial();
        final WebImageViewWithSummaryOverlay imageOverlay = (WebImageViewWithSummaryOverlay) rootView
                .findViewById(R.id.levelup_interstitial_image);

        // Subclasses set the overlay title and the activity title before any image is requested.
        setupOverlay(imageOverlay, interstitial);

        try {
            // An interstitial without an image URL simply shows no image.
            if (null != interstitial.getImageUrl()) {
                final ApiRequestBuilder requestBuilder = new AnonymousRequestBuilder(getActivity(), null);
                final String density = DisplayUtils.getDensityString(requestBuilder.context);
                // For example, an image URL gains "?density=<density>&width=320&height=212"
                // (appended with & if it already has a query), so a size-appropriate image is
                // requested.
                final Uri.Builder uriBuilder = Uri.parse(interstitial.getImageUrl()).buildUpon();
                uriBuilder.appendQueryParameter("density", density);
                uriBuilder.appendQueryParameter("width", "320");
                uriBuilder.appendQueryParameter("height", "212");
                // The request is built only to obtain its final URL string; it is never executed
                // here.
                final LevelUpRequest loRequestForImage = new LevelUpRequest(requestBuilder.context, HttpMethod.GET,
                        ArgumentUtils.checkNotNull(uriBuilder.build()), requestBuilder.accessTokenRetriever);
                imageOverlay.setImageUrl(loRequestForImage.getUrl().toString(), mImageLoader);
            }

        } catch (final AbstractRequest.RequestException e) {
            // The image is optional, so a failed request leaves the overlay without one.
        }

        final TextView contentView = (TextView) rootView.findViewById(android.R.id.text1);
        contentView.setText(HtmlFormatter.fromHtml(interstitial.getDescriptionHtml()));

        // -1 is the marker from getContentLayoutId() that this type has no extra content.
        if (-1 != getContentLayoutId()) {
            final ViewGroup placeholder = (ViewGroup) rootView.findViewById(R.id.levelup_fragment_content);
            // With a non-null root and no attach flag, the inflated layout is added to the
            // placeholder.
            inflater.inflate(getContentLayoutId(), placeholder);
        }

        return rootView;
    }

    /**
     * Configures the {@link WebImageViewWithSummaryOverlay}'s summary overlay based on the contents of the
     * {@link #getInterstitial()}.
     *
     * @param overlay The {@link WebImageViewWithSummaryOverlay} which needs its overlay configured.
     * @param interstitial The {@link Interstitial} that is the basis for the display.
     */
    protected abstract void setupOverlay(WebImageViewWithSummaryOverlay overlay, Interstitial interstitial);

    /**
     * Get the resource ID of the layout that should be inflated in the {@link #getInterstitial()} view. If there is
     * none, then -1 should be returned.
     *
     * @return the resource ID of the layout that should be inflated as the contents of the interstitial onto the
     *         primary view. If -1 is returned, then no layout will be inflated.
     */
    protected abstract int getContentLayoutId();

}
