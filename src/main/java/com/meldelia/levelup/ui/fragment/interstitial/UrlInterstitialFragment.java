/*
 * Shows "url" and "navigation" interstitials. The static canHandle decides whether an interstitial
 * can be shown. onViewCreated labels the action button with the action's text or a default. A
 * click builds an intent carrying the action's URL: the deep-link activity for "navigation", or a
 * plain ACTION_VIEW for anything else. It then starts that intent and finishes the host activity,
 * whether or not the launch succeeded.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.DeepLinkFragment;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

/**
 * The {@link Fragment} that is associated with the {@link Interstitial} whose {@link Interstitial#getType()} is
 * {@code "url"} or {@code "navigation"}.
 *
 * @see InterstitialFragmentFactory#create(Context, Interstitial, String)
 */
public final class UrlInterstitialFragment extends AbstractImageCaptionedInterstitialFragment {

    /**
     * Test to see if a given {@link Interstitial} can be shown.
     *
     * @param context Valid {@link Context} instance.
     * @param interstitial The interstitial to test for validity.
     * @return {@code true} if the {@link Interstitial} can be shown by this fragment.
     */
    public static boolean canHandle(final Context context, final Interstitial interstitial) {
        // A "navigation" type needs a UrlAction whose parsed URL DeepLinkFragment accepts. A "url"
        // type needs only a non-null action. Any other type, including null, yields false.
        boolean valid;

        final String interstitialType = interstitial.getType();
        if ("navigation".equals(interstitialType)) {
            final Interstitial.UrlAction urlAction = (Interstitial.UrlAction) interstitial.getAction();
            if (urlAction != null) {
                final Uri uri = Uri.parse(urlAction.getUrl());
                // A navigation interstitial with a null action returns false without parsing
                // anything.
                valid = DeepLinkFragment.isSupportedLink(context, uri);
            } else {
                valid = false;
            }
        } else if ("url".equals(interstitialType) && interstitial.getAction() != null) {
            // For "url", the URL itself is not checked here. Whether it can be opened only shows
            // up at click time, through the ActivityNotFoundException handler.
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * Click listener to launch the URL action.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View v) {
            final Interstitial interstitial = getInterstitial();

            Intent action;
            // A "navigation" interstitial opens the app's deep-link activity. Any other type hands
            // the URL to whatever application handles ACTION_VIEW.
            if ("navigation".equals(interstitial.getType())) {
                action = ActivityIntents.getActivityIntent(getActivity(), R.string.levelup_activity_deep_link);
            } else {
                action = new Intent(Intent.ACTION_VIEW);
            }

            final Interstitial.UrlAction urlInterstitialSubtype = (Interstitial.UrlAction) ArgumentUtils
                    .checkNotNull(interstitial.getAction());
            // The same URL becomes the intent data in both cases.
            action.setData(Uri.parse(urlInterstitialSubtype.getUrl()));

            // A missing handler and a refused launch both show the same "application is not
            // available" toast.
            try {
                startActivity(action);
            } catch (final ActivityNotFoundException e) {
                Toast.makeText(getActivity(),
                        R.string.levelup_global_application_is_not_available,
                        Toast.LENGTH_LONG).show();
            } catch (final SecurityException e) {
                Toast.makeText(getActivity(),
                        R.string.levelup_global_application_is_not_available,
                        Toast.LENGTH_LONG).show();
            }

            // The host activity finishes after every click, including when the launch failed and
            // the toast was shown.
            getActivity().finish();
        }
    };

    @Override
    protected final int getContentLayoutId() {
        // The base inflates this layout into the content placeholder. It must contain the button1
        // that onViewCreated labels and wires up.
        return R.layout.levelup_fragment_url_interstitial;
    }

    @Override
    protected final void setupOverlay(final WebImageViewWithSummaryOverlay overlay,
            final Interstitial interstitial) {
        final String title = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_title_url_interstitial, R.string.levelup_title_generic_interstitial,
        }, interstitial.getTitle());

        final String callout = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_callout_url_interstitial, R.string.levelup_callout_generic_interstitial,
        }, interstitial.getCalloutText());

        overlay.setOverlayTitle(title);
        getActivity().setTitle(callout);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Button button = (Button) ViewFinder.findViewById(view, android.R.id.button1);
        // Fragments built through the factory have passed canHandle, which requires a non-null
        // action for both types, so getButtonText has an action to call on.
        final Interstitial.UrlAction action = (Interstitial.UrlAction) getInterstitial().getAction();
        final String actionButtonText = action.getButtonText();
        final String defaultButtonText = getString(R.string.levelup_url_interstitial_button_text);
        // A null or empty button text from the action falls back to the default string resource.
        button.setText(!TextUtils.isEmpty(actionButtonText) ? actionButtonText : defaultButtonText);
        button.setOnClickListener(mClickListener);
    }
}
