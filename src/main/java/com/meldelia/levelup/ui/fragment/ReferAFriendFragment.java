/*
 * Shows the refer-a-friend offer and three share buttons, all backed by one campaign. onCreate
 * starts a campaign loader, and onViewCreated wires the buttons to a shared listener and hides the
 * content until the campaign arrives. On load, the campaign is stored, its offer HTML is rendered
 * into text1, and the content is shown. Each button reads its share fields from the stored
 * campaign. A button does nothing before the campaign has loaded or when a field it requires is
 * null.
 */
package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.campaign.Campaign;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.loader.CampaignLoader;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ShareIntents;

/**
 * Shows a text blurb about the current referral offer and a list of buttons to
 * initiate sharing functions (email, tweet, etc).
 *
 * @see ShareIntents
 */
public final class ReferAFriendFragment extends AbstractContentFragment {
    /**
     * Button OnClickListener that handles all of our button clicks for sharing.
     */
    private final class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Clicks that arrive before the campaign has loaded are ignored.
            if (ReferAFriendFragment.this.campaign != null) {
                // button1 shares by email, button2 through a Facebook sharing fragment, and
                // button3 through Twitter. Any other id does nothing.
                switch (view.getId()) {
                    case android.R.id.button1:
                        final String emailSubject =
                        ReferAFriendFragment.this.campaign.getMessageForEmailSubject();
                        final String emailBody =
                        ReferAFriendFragment.this.campaign.getMessageForEmailBody();
                        // Both subject and body are required. If either is null, the tap does
                        // nothing.
                        if (emailBody != null && emailSubject != null) {
                            ShareIntents.shareViaEmail(
                                    ReferAFriendFragment.this.getActivity(), emailSubject, emailBody);
                        }
                        break;
                    case android.R.id.button2:
                        final String facebookUrl =
                        ReferAFriendFragment.this.campaign.getShareUrlFacebook();
                        // The sharing fragment is added with its class name as the tag, and no
                        // second one is added while one with that tag is found. Repeated taps
                        // therefore start only one share.
                        if (ReferAFriendFragment.this.getFragmentManager().findFragmentByTag(
                                FacebookSharingFragment.class.getName()) == null
                                && facebookUrl != null) {
                            final FacebookSharingFragment sharingFragment =
                                    new FacebookSharingFragment();
                            final Bundle shareArguments = new Bundle();
                            // Only the Facebook URL is checked for null; the Facebook message is
                            // passed as it is.
                            sharingFragment.putShareArguments(shareArguments, facebookUrl,
                                    ReferAFriendFragment.this.campaign.getMessageForFacebook());
                            ReferAFriendFragment.this.getFragmentManager()
                                    .beginTransaction().add(
                                            sharingFragment, FacebookSharingFragment.class
                                                    .getName()).commit();
                        }
                        break;
                    case android.R.id.button3:
                        final String twitterUrl =
                        ReferAFriendFragment.this.campaign.getShareUrlTwitter();
                        final String twitterMessage =
                        ReferAFriendFragment.this.campaign.getMessageForTwitter();
                        // A tweet needs both the URL and the message.
                        if (twitterUrl != null && twitterMessage != null) {
                            ShareIntents.shareViaTwitter(
                                    ReferAFriendFragment.this.getActivity(), twitterUrl, twitterMessage);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Loader callbacks that load the refer-a-friend campaign.
     */
    private final class ReferAFriendCampaignLoaderCallbacks
            implements LoaderManager.LoaderCallbacks<Campaign> {
        @Override
        public void onLoadFinished(final Loader<Campaign> loader,
                final Campaign data) {
            final Campaign campaign = data;
            final Activity containingActivity = ReferAFriendFragment.this.getActivity();
            // Dropped while the activity is finishing. A null campaign leaves the content hidden
            // and keeps any campaign stored earlier.
            if (!containingActivity.isFinishing()) {
                if (null != campaign) {
                    ReferAFriendFragment.this.campaign = campaign;

                    // If the load finishes before the view exists, the offer text is not set on
                    // this pass, but the campaign is still stored for the buttons.
                    if (null != ReferAFriendFragment.this.getView()) {
                        final TextView text1 = ((TextView) ReferAFriendFragment.this.getView()
                                .findViewById(android.R.id.text1));
                        // Newlines in the offer become <br/> before HTML parsing, because parsing
                        // treats a newline as ordinary whitespace. For example, "A\nB" becomes
                        // "A<br/>B" and shows on two lines.
                        text1.setText(HtmlFormatter.fromHtml(campaign.getOfferHtml()
                                .replace("\n", "<br/>")));
                    }
                    ReferAFriendFragment.this.setContentShown(true);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Campaign> loader) {
            // No-op.
        }

        @Override
        public Loader<Campaign> onCreateLoader(final int id,
                final Bundle args) {
            // The campaign id comes from an integer resource, the same one
            // ReferAFriendCodeFragment loads.
            return new CampaignLoader(ReferAFriendFragment.this.getActivity(),
                    ReferAFriendFragment.this.getActivity().getResources().getInteger(
                            R.integer.levelup_refer_a_friend_campaign_id));
        }
    }

    /**
     * The id of the campaign loader registered in onCreate. It is static, so it is shared by every
     * instance.
     */
    protected static final int campaignLoaderId = IdGenerator.generateId();
    /**
     * The refer-a-friend campaign (null until loaded).
     */
    private Campaign campaign;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is started in onCreate, so the result can arrive before or after
        // onViewCreated. onLoadFinished checks getView for that reason.
        final LoaderManager supportLoaderManager = getLoaderManager();
        supportLoaderManager.initLoader(campaignLoaderId,
                null, new ReferAFriendCampaignLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_refer_a_friend, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set the onClickListeners of the refer-a-friend buttons.
        final ButtonClickListener listener = new ButtonClickListener();
        view.findViewById(android.R.id.button1).setOnClickListener(listener);
        view.findViewById(android.R.id.button2).setOnClickListener(listener);
        view.findViewById(android.R.id.button3).setOnClickListener(listener);
        // The content stays hidden until onLoadFinished calls setContentShown(true) with a loaded
        // campaign.
        setContentShown(false);
    }
}
