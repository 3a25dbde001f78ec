/*
 * Shows a "claim" interstitial. The image-captioned base builds the image, the caption and the
 * description. This class fills in the overlay and activity titles and inflates the claim content
 * layout, which holds the action button. A button click inserts the action's claim code through
 * the content resolver on an AsyncTask, then starts the claim activity for a result. Only a
 * RESULT_OK result carrying the CLAIM request code finishes the host activity.
 */
package com.meldelia.levelup.ui.fragment.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.storage.provider.ClaimUris;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.RequestCode;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.view.WebImageViewWithSummaryOverlay;

/**
 * The {@link Fragment} that is associated with the {@link Interstitial} whose {@link Interstitial#getType()} is
 * {@code "claim"}.
 *
 * @see InterstitialFragmentFactory#create(Context, Interstitial, String)
 */
public final class ClaimInterstitialFragment extends AbstractImageCaptionedInterstitialFragment {

    @Override
    protected final int getContentLayoutId() {
        // The base class inflates this layout into the levelup_fragment_content placeholder. It
        // must contain a view with id android.R.id.button1, because onViewCreated looks that view
        // up and calls setOnClickListener on it without a null check.
        return R.layout.levelup_fragment_claim_interstitial;
    }

    @Override
    protected final void setupOverlay(final WebImageViewWithSummaryOverlay overlay,
            final Interstitial interstitial) {
        // The resolved title goes on the image overlay, and the resolved callout below becomes the
        // activity title. The two lookups use separate claim-specific and generic resource IDs.
        final String title = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_title_claim_interstitial, R.string.levelup_title_generic_interstitial,
        }, interstitial.getTitle());

        final String callout = TextResolver.resolve(getActivity(), new int[] {
                R.string.levelup_callout_claim_interstitial, R.string.levelup_callout_generic_interstitial,
        }, interstitial.getCalloutText());

        overlay.setOverlayTitle(title);
        getActivity().setTitle(callout);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after the base onCreateView has inflated the content layout, so button1 from
        // the claim layout is already in the view tree.
        final View button = view.findViewById(android.R.id.button1);
        button.setOnClickListener(mClickListener);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // This pairs with the request code passed in ClaimTask.onPostExecute. Results with any
        // other request code, or a non-OK result, go to the superclass unchanged.
        if (RequestCode.CLAIM.matches(requestCode) && (Activity.RESULT_OK == resultCode)) {
            getActivity().finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            switch (v.getId()) {
                case android.R.id.button1:
                    // The cast assumes a "claim" interstitial carries a ClaimAction. If the action
                    // is null, or the fragment has lost its activity, the click does nothing.
                    final Interstitial.ClaimAction action = (Interstitial.ClaimAction) getInterstitial().getAction();
                    if ((null != action) && (null != getActivity())) {
                        new ClaimTask(action.getCode()).execute();
                    }
                    break;
                default:
                    // Only button1 is given this listener, so any other id means the listener was
                    // attached to an unexpected view.
                    throw new AssertionError("Unknown view clicked");
            }
        }
    };

    /**
     * Simple class that puts the code that we've just been given into the
     * {@link ClaimUris#getContentUri(Context)}, then launches the {@link Activity} that's responsible for displaying
     * the corresponding message.
     *
     * @see R.string#levelup_activity_claim
     */
    private final class ClaimTask extends AsyncTask<Void, Void, Void> {
        private final String mClaimCode;

        /**
         * @param claimCode The code associated with this claim interstitial.
         */
        ClaimTask(final String claimCode) {
            mClaimCode = claimCode;
        }

        @Override
        protected final Void doInBackground(final Void... params) {
            // The fragment can detach while the background thread is still running. In that case
            // the insert is skipped and getContentResolver is never called.
            final Activity activity = getActivity();
            if (null != activity) {
                // The insert runs off the main thread and completes before onPostExecute starts
                // the claim activity, so that activity sees the stored code.
                activity.getContentResolver().insert(ClaimUris.getContentUri(activity),
                        ClaimUris.getContentValues(mClaimCode));
            }
            return null;
        }

        @Override
        protected final void onPostExecute(final Void result) {
            // onPostExecute runs on the main thread. The isAdded check keeps
            // startActivityForResult from being called on a detached fragment. In that case no
            // activity opens, even if the insert already happened.
            if (isAdded()) {
                startActivityForResult(ActivityIntents.getActivityIntent(getActivity(),
                        R.string.levelup_activity_claim), RequestCode.CLAIM.code);
            }
        }
    }
}
