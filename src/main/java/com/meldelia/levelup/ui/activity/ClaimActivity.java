/*
 * Runs a claim for a scanned code. The activity adds a ClaimFragment by tag, and that fragment
 * creates a worker whose ClaimSubmitCallback carries the scan. When the response arrives,
 * parseResponse builds the Claim and deletes the matching scan row. onSuccess then opens the
 * success screen with the claim and finishes, while any failure opens the failure screen with the
 * raw response. The callback writes and reads the scan after its base state, so it can be rebuilt
 * from a parcel along with the worker.
 */
package com.meldelia.levelup.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;

import com.meldelia.levelup.app.base.activity.AppCompatBaseActivity;
import com.meldelia.levelup.core.model.Claim;
import com.meldelia.levelup.core.model.Scan;
import com.meldelia.levelup.core.model.factory.json.ClaimJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.storage.provider.ScanUriBuilder;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.fragment.AbstractClaimFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays a {@link ClaimFragment}. Submits claim requests and navigates to
 * {@link ClaimSuccessActivity} or {@link ClaimFailureActivity} depending on the
 * outcome.
 */
public class ClaimActivity extends AppCompatBaseActivity {

    /**
     * Submit callback.
     */
    public static final class ClaimSubmitCallback
            extends AbstractSubmitRequestCallback<Claim> {

        /**
         * The CREATOR.
         */
        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<ClaimSubmitCallback> CREATOR =
                createCreator(ClaimSubmitCallback.class);

        /**
         * The scan we found.
         */
        private final Scan scan;

        /**
         * Creates a new callback.
         *
         * @param s The scan
         */
        public ClaimSubmitCallback(final Scan s) {
            // The scan is kept so that parseResponse can delete its row once the claim succeeds.
            scan = s;
        }

        /**
         * Used to reload the activity from a parcel.
         *
         * @param in The parcel
         */
        public ClaimSubmitCallback(final Parcel in) {
            // Reads the base state first and the scan second, the same order writeToParcel writes
            // them; changing the order on one side only would misread the parcel.
            super(in);
            scan = in.readParcelable(Scan.class.getClassLoader());
        }

        @Override
        protected final Claim parseResponse(
                final Context context, final LevelUpResponse result)
                        throws JSONException {
            // The body must be one JSON object; if it is empty or malformed, JSONException is
            // thrown before the delete runs, so the scan row stays stored.
            final Claim claim =
                    new ClaimJsonFactory().from(new JSONObject(
                            result.body));

            // Remove the scan from the scans table.
            context.getContentResolver().delete(
                    ScanUriBuilder.getScansUri(context),
                    String.format(Locale.US, "%s = ?",
                            "data"),
                    new String[] { scan.getData() });

            // A claim is returned only after the scans rows whose data column equals the scan's
            // data have been deleted.
            return claim;
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity,
                final Claim result) {

            (new Object[1])[0] = result;

            // Looks the fragment up by the tag onCreate used; if it is gone, no navigation happens
            // and this screen stays open.
            AbstractClaimFragment fragment =
                    (ClaimFragment) activity.getSupportFragmentManager().findFragmentByTag(
                            ClaimFragment.class.getName());
            if (null != fragment) {
                // RESULT_OK is set before finishing so the activity that started the claim flow
                // sees it succeeded.
                fragment.getActivity().setResult(Activity.RESULT_OK);
                // The success screen is resolved from a string id, and the claim goes in under
                // ClaimSuccessActivity's own extra key, which is where its onCreate reads it.
                final Intent intent =
                        ActivityIntents.getActivityIntent(fragment.getActivity(),
                                StringIds.levelup_activity_claim_success);
                ClaimSuccessActivity.putClaim(intent, result);

                fragment.startActivity(intent);
                // Finishing takes the claim screen off the back stack, so going back from the
                // success screen skips it.
                fragment.getActivity().finish();
            }
        }

        @Override
        public final void handleFailure(final FragmentActivity activity,
                final LevelUpResponse result, final boolean shouldLogout) {
            // Every failure opens the failure screen with the response attached, whatever
            // shouldLogout says, and the claim screen closes.
            Intent intent =
                    ActivityIntents.getActivityIntent(activity,
                            StringIds.levelup_activity_claim_failure);
            ClaimFailureActivity.putResponse(intent, result);
            activity.startActivity(intent);
            activity.finish();
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            // Must stay after super.writeToParcel to match the read order in the Parcel
            // constructor.
            dest.writeParcelable(scan, flags);
        }
    }

    /**
     * A fragment that shows the claiming interface and registers the
     * {@link ClaimSubmitCallback} callback to handle its result.
     */
    public static final class ClaimFragment extends AbstractClaimFragment {
        @Override
        protected final LevelUpWorkerFragment<?> createClaimWorker(
                final AbstractRequest request, final Scan scan) {
            // Each worker gets a new callback holding the scan being claimed, which parseResponse
            // later uses to delete that scan's row.
            ClaimSubmitCallback callback = new ClaimSubmitCallback(scan);
            return LevelUpWorkerFragment.newInstance(request, callback);
        }
    }

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState the state to use
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(StringIds.levelup_title_claim);

        if (null == savedInstanceState) {
            // Added with a tag but no container view, and only on first creation; on restore the
            // fragment manager brings it back, so adding it again would leave two fragments under
            // one tag.
            getSupportFragmentManager().beginTransaction().add(
                    new ClaimFragment(), ClaimFragment.class.getName()).commit();
        }
    }
}
