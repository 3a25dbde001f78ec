/*
 * Renders the refer-a-friend share URL as a QR code with a caption. A campaign loader started in
 * onCreate supplies the email share URL. When the campaign arrives, the code is drawn and the
 * content is shown; a null campaign leaves the content hidden. isCodeLoaded and loadCode override
 * hooks of AbstractQrCodeFragment, whose mCodeView and mCodeRenderer draw the code.
 */
package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.campaign.Campaign;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.loader.CampaignLoader;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * A refer-a-friend fragment that displays a QR code.
 */
public class ReferAFriendCodeFragment extends AbstractQrCodeFragment {

    /**
     * A {@link LoaderManager.LoaderCallbacks} for loading the
     * {@link #campaignLoaderId campaign}.
     */
    private final class ReferAFriendCodeCampaignLoaderCallbacks implements
    LoaderManager.LoaderCallbacks<Campaign> {
        @Override
        public void onLoadFinished(final Loader<Campaign> loader,
                final Campaign data) {
            final Campaign campaign = data;
            final Activity containingActivity = ReferAFriendCodeFragment.this.getActivity();
            // Results are ignored while the activity is finishing.
            if (!containingActivity.isFinishing()) {
                if (null != campaign) {
                    // The email share URL is what the QR code encodes. It must be stored before
                    // loadCode runs, or the code would stay hidden.
                    ReferAFriendCodeFragment.this.shareUrl = campaign.getShareUrlEmail();
                    ReferAFriendCodeFragment.this.loadCode();
                    ReferAFriendCodeFragment.this.setContentShown(true);
                } else {
                    // With no campaign there is nothing to encode, so the content stays hidden.
                    ReferAFriendCodeFragment.this.setContentShown(false);
                }
            }
        }

        @Override
        public void onLoaderReset(final Loader<Campaign> loader) {
            // No-op.
        }

        @Override
        public Loader<Campaign> onCreateLoader(final int id, final Bundle args) {
            // The campaign id comes from an integer resource, the same one ReferAFriendFragment
            // loads.
            return new CampaignLoader(ReferAFriendCodeFragment.this.getActivity(),
                    ReferAFriendCodeFragment.this.getActivity().getResources().getInteger(
                            R.integer.levelup_refer_a_friend_campaign_id));
        }
    }

    /**
     * The id of the campaign loader registered in onCreate. It is static, so it is shared by every
     * instance.
     */
    protected static final int campaignLoaderId = IdGenerator.generateId();

    /**
     * @see {@link #loadCode()}
     */
    private String shareUrl;

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final LoaderManager supportLoaderManager = getLoaderManager();
        // The loader starts before the view exists. loadCode looks up its views through getView
        // when the result arrives.
        supportLoaderManager.initLoader(campaignLoaderId,
                null, new ReferAFriendCodeCampaignLoaderCallbacks());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_refer_a_friend_code, container, false);
    }

    /**
     * @return false if the referral URL hasn't been loaded.
     */
    @Override
    protected final boolean isCodeLoaded() {
        // Both a null URL and an empty URL count as not loaded.
        return !TextUtils.isEmpty(this.shareUrl);
    }

    /**
     * Displays the QR code and its caption if the {@link #shareUrl} is loaded. Otherwise, hides
     * both.
     */
    @Override
    protected final void loadCode() {
        if (isCodeLoaded() && null != shareUrl) {
            this.mCodeView.showCode(shareUrl, this.mCodeRenderer);
            this.mCodeView.setVisibility(View.VISIBLE);

            final TextView text2 = ((TextView) ViewFinder.findViewById(
                    this.getView(), android.R.id.text2));
            // The caption is the QR format string filled with the app name resource.
            text2.setText(getString(R.string.levelup_refer_a_friend_qr_format,
                    getString(R.string.app_name)));
            text2.setVisibility(View.VISIBLE);
        } else {
            // Hides the caption and the code together, so neither shows without the other.
            ViewFinder.findViewById(this.getView(), android.R.id.text2).setVisibility(View.GONE);
            this.mCodeView.setVisibility(View.GONE);
        }
    }
}
