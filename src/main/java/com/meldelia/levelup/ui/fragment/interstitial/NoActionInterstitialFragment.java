/*
 * Shows a "no_action" interstitial using only what the image-captioned base builds: the image, the
 * overlay title and the description, with no extra content or buttons.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

/**
 * The {@link Fragment} that is associated with the {@link Interstitial} whose {@link Interstitial#getType()} is
 * {@code "no_action"}.
 *
 * @see InterstitialFragmentFactory#create(Context, Interstitial, String)
 */
public final class NoActionInterstitialFragment extends AbstractImageCaptionedInterstitialFragment {

    @Override
    protected final int getContentLayoutId() {
        // Returning -1 makes the base skip inflating into the content placeholder, so no content
        // layout or button is added.
        return -1;
    }

    @Override
    protected final void setupOverlay(final WebImageViewWithSummaryOverlay overlay,
            final Interstitial interstitial) {
        final String title = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_title_no_action_interstitial, R.string.levelup_title_generic_interstitial,
        }, interstitial.getTitle());

        final String callout = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_callout_no_action_interstitial, R.string.levelup_callout_generic_interstitial,
        }, interstitial.getCalloutText());

        // The activity title gets the callout and the overlay gets the title. The two calls are
        // independent, so their order does not matter.
        getActivity().setTitle(callout);
        overlay.setOverlayTitle(title);
    }
}
