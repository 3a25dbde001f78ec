/*
 * Shows a "share" interstitial: overlay titles plus a content layout with three share buttons, one
 * each for email, Facebook and Twitter. onViewCreated stores the interstitial's share action and
 * attaches one listener to all three buttons. Each click first logs an analytics event labeled
 * with the channel. It then passes that channel's subject, message or URL from the share action to
 * ShareIntents, or for Facebook to a headless FacebookSharingFragment.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.meldelia.levelup.analytics.tracking.AnalyticsTracker;
import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.fragment.FacebookSharingFragment;
import com.meldelia.levelup.ui.util.ShareIntents;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

/**
 * The {@link Fragment} that is associated with the {@link Interstitial} whose {@link Interstitial#getType()} is
 * {@code "share"}.
 *
 * @see InterstitialFragmentFactory#create(Context, Interstitial, String)
 */
public final class ShareInterstitialFragment extends AbstractImageCaptionedInterstitialFragment {

    /**
     * Assigned in onViewCreated before any listener is attached, so the click handler always finds
     * it set.
     */
    private Interstitial.ShareAction mShareAction;

    @Override
    protected final int getContentLayoutId() {
        // The base inflates this layout into the content placeholder. It must contain button1,
        // button2 and button3, because onViewCreated attaches the listener to each without a null
        // check.
        return R.layout.levelup_fragment_share_interstitial;
    }

    @Override
    protected final void setupOverlay(final WebImageViewWithSummaryOverlay overlay,
            final Interstitial interstitial) {
        final String title = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_title_share_interstitial, R.string.levelup_title_generic_interstitial,
        }, interstitial.getTitle());

        final String callout = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_callout_share_interstitial, R.string.levelup_callout_generic_interstitial,
        }, interstitial.getCalloutText());

        overlay.setOverlayTitle(title);
        getActivity().setTitle(callout);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action must be non-null and must be a ShareAction, because the result is assigned to
        // a ShareAction field.
        mShareAction = ArgumentUtils.checkNotNull(getInterstitial().getAction());
        view.findViewById(android.R.id.button1).setOnClickListener(mClickListener);
        view.findViewById(android.R.id.button2).setOnClickListener(mClickListener);
        view.findViewById(android.R.id.button3).setOnClickListener(mClickListener);
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            // button1 maps to email, button2 to Facebook and button3 to Twitter. Each case logs
            // its analytics label before starting the share.
            switch (v.getId()) {
                case android.R.id.button1:
                    AnalyticsTracker.trackEvent(getActivity(),
                            R.string.levelup_analytics_category_ui_action,
                            R.string.levelup_analytics_action_interstitial_share_click,
                            R.string.levelup_analytics_label_email);

                    ShareIntents.shareViaEmail(getActivity(),
                            mShareAction.getMessageForEmailSubject(),
                            mShareAction.getMessageForEmailBody());
                    break;
                case android.R.id.button2:
                    AnalyticsTracker.trackEvent(getActivity(),
                            R.string.levelup_analytics_category_ui_action,
                            R.string.levelup_analytics_action_interstitial_share_click,
                            R.string.levelup_analytics_label_facebook);
                    // The fragment's class name serves as its tag.
                    final FragmentManager fm = getFragmentManager();
                    final String tag = FacebookSharingFragment.class.getName();
                    // If a Facebook sharing fragment is already attached under this tag, a repeat
                    // tap only logs the analytics event and adds nothing.
                    if (null == fm.findFragmentByTag(tag)) {
                        final FacebookSharingFragment facebookSharingFragment = new FacebookSharingFragment();
                        // A fresh Bundle is handed over with the Facebook share URL and message.
                        facebookSharingFragment.putShareArguments(new Bundle(),
                                mShareAction.getShareUrlFacebook(),
                                mShareAction.getMessageForFacebook());

                        // The fragment is added without a container id, so it runs headless and
                        // has no place in this layout.
                        fm.beginTransaction().add(facebookSharingFragment, tag).commit();
                    }
                    break;
                case android.R.id.button3:
                    AnalyticsTracker.trackEvent(getActivity(),
                            R.string.levelup_analytics_category_ui_action,
                            R.string.levelup_analytics_action_interstitial_share_click,
                            R.string.levelup_analytics_label_twitter);

                    ShareIntents.shareViaTwitter(getActivity(), mShareAction.getShareUrlTwitter(),
                            mShareAction.getMessageForTwitter());
                    break;
                default:
                    // Any other view id is ignored silently.
                    break;
            }
        }

    };
}
