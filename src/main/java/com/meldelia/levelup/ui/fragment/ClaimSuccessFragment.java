package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.campaign.Campaign;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.RequestQueueBuilder;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DisplayUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.loader.CampaignLoader;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ShareIntents;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.WebImageViewWithOverlay;

import java.util.HashMap;

/**
 * Display the claim success message and campaign image with a mechanism to share via Facebook,
 * Twitter, or email.
 */
public final class ClaimSuccessFragment extends AbstractContentFragment {
    /**
     * Campaign loader ID.
     */
    private static final int campaignLoaderId = IdGenerator.generateId();

    /**
     * Claim key.
     */
    private static final String CLAIM_ARG_KEY = ExtraKeys.getExtraKey(ClaimSuccessFragment.class,
            "claim");

    /**
     * The sharable campaign for this claim, if it is available.
     */
    private Campaign campaign;

    /**
     * The {@link ImageLoader} that will download and cache the image from a campaign's overlay.
     * Will be {@code null} until {@link #onCreate(Bundle)} has run.
     */
    private ImageLoader imageLoader;

    /**
     * Add the given {@link Claim} as an argument to this fragment's bundle. You must call this
     * method before fragment attachment.
     *
     * @param arguments the fragment's arguments bundle.
     * @param claim the claim to store in the arguments.
     * @see android.support.v4.app.Fragment#setArguments(android.os.Bundle)
     */
    public final void putClaimArguments(final Bundle arguments,
            @SuppressWarnings("hiding") final Claim claim) {
        // Stores this Bundle as the fragment's arguments first; the claim put into it afterwards
        // still ends up in the arguments. The platform rejects setArguments once the fragment is
        // active, which is why this must run before attachment.
        super.setArguments(arguments);
        arguments.putParcelable(CLAIM_ARG_KEY, claim);
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);

        // Verify, at attachment time, that we have the required extras set.
        Bundle arguments = getArguments();
        // Fails fast at attach if putClaimArguments was not called, so onViewCreated and
        // onCreateLoader can read the claim without checking for a missing argument.
        if (arguments == null || !arguments.containsKey(CLAIM_ARG_KEY)) {
            throw new IllegalArgumentException("claim is required");
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here because onViewCreated hands it to the image view and needs it to exist
        // already.
        imageLoader = ImageLoaderFactory.getImageLoader(getActivity());

        // initLoader reuses an existing loader with this ID, so a recreated fragment does not
        // start a second campaign load.
        getLoaderManager().initLoader(campaignLoaderId, null, new CampaignLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return layoutInflater.inflate(
                AppResources.LayoutIds.levelup_fragment_claim_success, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts with no results; this changes only when the campaign loader delivers a non-null
        // campaign.
        setHasResults(false);

        Claim claim = getArguments().getParcelable(CLAIM_ARG_KEY);

        WebImageViewWithOverlay imageView = (WebImageViewWithOverlay) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_claim_success_image);

        try {
            new RequestQueueBuilder(getActivity(), new AccessTokenCacheRetriever());
            FragmentActivity activity = getActivity();
            long campaignId = claim.getCampaignId();
            String density = String.valueOf(DisplayUtils.scale(activity, 2.0F));
            HashMap<String, String> query = new HashMap<>();
            query.put("density", density);
            query.put("width", "320");
            query.put("height", "212");
            // The image URL comes from a GET request object that is only asked for its URI here.
            // For campaign 42 the path is "campaigns/42/image" at API version v14, with density,
            // width 320 and height 212 as query parameters.
            String url = new LevelUpRequest(activity, HttpMethod.GET, "v14",
                    ArgumentUtils.format("campaigns/%d/image", Long.valueOf(campaignId)), query,
                    null).getUrl().toString();

            imageView.getWebImageView().setImageUrl(url, imageLoader);
        } catch (AbstractRequest.RequestException e) {
            // The image is left unset.
        }

        MonetaryValue value = claim.getValue();

        // If the claim has a monetary value, use that for the campaign's overlay. Otherwise, just
        // show whatever the campaign's overlay already has as text.
        if (value != null) {
            imageView.setOverlayTitle(getString(
                    AppResources.StringIds.levelup_claim_success_overlay_text_format,
                    value.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity())));
        }

        String howToHintFormat = null == value ? "" : getString(
                AppResources.StringIds.levelup_claim_success_how_to_hint_text_format,
                value.getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()),
                getString(AppResources.StringIds.app_name));

        TextView howToView = (TextView) ViewFinder.findViewById(view, android.R.id.text2);
        howToView.setText(howToHintFormat);

        // One listener instance serves all three share buttons and tells them apart by view ID.
        ShareClickListener shareClickListener = new ShareClickListener();
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_claim_success_email_share)
                .setOnClickListener(shareClickListener);
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_claim_success_facebook_share)
                .setOnClickListener(shareClickListener);
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_claim_success_twitter_share)
                .setOnClickListener(shareClickListener);
    }

    /**
     * A click listener that is assigned to all of the sharing buttons.
     */
    private final class ShareClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            if (!isResumed()) {
                return;
            }

            if (AppResources.IdResources.levelup_claim_success_email_share == view.getId()) {
                // Read at click time. It stays null until the campaign loader delivers a campaign,
                // so taps before then do nothing.
                Campaign campaign = ClaimSuccessFragment.this.campaign;

                if (null == campaign) {
                    return;
                }
                String shareUrl = campaign.getShareUrlEmail();
                String subject = campaign.getMessageForEmailSubject();
                String body = campaign.getMessageForEmailBody();

                // The email share starts only when the share URL, subject and body are all
                // present.
                if (null == shareUrl || null == subject || null == body) {
                    return;
                }

                ShareIntents.shareViaEmail(getActivity(), subject, body);
            } else if (AppResources.IdResources.levelup_claim_success_facebook_share == view
                    .getId()) {
                Campaign campaign = ClaimSuccessFragment.this.campaign;

                // We don't have a campaign or a share URL for it.
                if (null == campaign) {
                    return;
                }

                String facebookShareUrl = campaign.getShareUrlFacebook();
                if (null == facebookShareUrl) {
                    return;
                }

                // Don't attempt to show two dialogs at a time.
                String facebookSharingFragmentTag = FacebookSharingFragment.class.getName();
                if (getFragmentManager().findFragmentByTag(facebookSharingFragmentTag) != null) {
                    return;
                }

                // This fragment has no view of its own. It is added by tag only, launches the
                // share and then removes itself, and that removal is what lets the tag lookup
                // above allow a later tap.
                FacebookSharingFragment facebookSharingFragment = new FacebookSharingFragment();
                Bundle arguments = new Bundle();
                // Must run before the transaction attaches the fragment, because its onAttach
                // requires the share URL argument.
                facebookSharingFragment.putShareArguments(arguments, facebookShareUrl,
                        campaign.getMessageForFacebook());

                getFragmentManager().beginTransaction()
                        .add(facebookSharingFragment, facebookSharingFragmentTag).commit();
            } else if (AppResources.IdResources.levelup_claim_success_twitter_share == view
                    .getId()) {
                Campaign campaign = ClaimSuccessFragment.this.campaign;

                if (null == campaign) {
                    return;
                }

                String shareUrl = campaign.getShareUrlTwitter();
                String message = campaign.getMessageForTwitter();

                // Only a missing message stops the Twitter share; the share URL is passed through
                // as it is.
                if (null == message) {
                    return;
                }

                ShareIntents.shareViaTwitter(getActivity(), shareUrl, message);
            } else {
                // Reached only if this listener is set on a view other than the three share
                // buttons.
                throw new AssertionError();
            }

        }
    }

    /**
     * The campaign loader callbacks, which load a campaign immediately so that its sharing
     * URLs are available.
     */
    private final class CampaignLoaderCallbacks implements LoaderManager.LoaderCallbacks<Campaign> {

        /**
         * Show or hide the campaign sharing area of the view depending on whether the campaign is
         * shareable.
         *
         * @param loader the loader that finished
         * @param campaign the campaign loaded by the CampaignLoader, or {@code null}. If present,
         *        it is used to show or hide the campaign sharing area.
         */
        @Override
        public void onLoadFinished(final Loader<Campaign> loader,
                @SuppressWarnings("hiding") final Campaign campaign) {

            // Don't apply late results to a finishing Activity.
            if (getActivity().isFinishing()) {
                return;
            }

            // A null campaign leaves the stored campaign and the no-results state unchanged, so
            // share taps keep doing nothing.
            if (null != campaign) {
                // Stored for ShareClickListener, which reads it on each tap.
                ClaimSuccessFragment.this.campaign = campaign;

                TextView textView = (TextView) ViewFinder.findViewById(getView(), android.R.id.text1);
                textView.setText(HtmlFormatter.fromHtml(campaign.getConfirmationHtml()));

                // A campaign that is not shareable is still stored and its confirmation still
                // shown; only the sharing section is hidden.
                int visibility = campaign.isShareable() ? View.VISIBLE : View.GONE;
                ViewFinder.findViewById(getView(), AppResources.IdResources.levelup_claim_success_sharing_section)
                        .setVisibility(visibility);

                setHasResults(true);
            }
        }

        @Override
        public Loader<Campaign> onCreateLoader(final int id, final Bundle args) {
            // onAttach already guarantees that the claim argument is present.
            Claim claim = getArguments().getParcelable(CLAIM_ARG_KEY);

            return new CampaignLoader(getActivity(), claim.getCampaignId());
        }

        @Override
        public void onLoaderReset(final Loader<Campaign> loader) {
            // There is nothing to clear, so no action is taken.
        }
    }
}
