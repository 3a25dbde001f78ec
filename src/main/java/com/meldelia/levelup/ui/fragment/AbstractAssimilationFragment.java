/*
 * Builds the offer screen: onViewCreated hooks up the claim and skip buttons and starts a cursor
 * loader on the campaign row whose id comes from an integer resource. When the row loads, text1
 * shows the campaign's offer HTML, or its name if there is none. A claim builds the request and
 * hands it to the subclass's worker, which is added to the fragment manager under the worker's
 * class name. While that worker is present, another tap adds nothing.
 */
package com.meldelia.levelup.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.campaign.Campaign;
import com.meldelia.levelup.core.model.factory.json.CampaignJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.storage.provider.CampaignContract;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Offers the assimilation campaign ({@code R.integer.levelup_assimilation_campaign_id}) to a new
 * user: shows the stored campaign's offer, claims it on {@code button1}
 * ({@code POST v15/campaigns/<id>/claims}) and skips it on {@code button2}.
 */
public abstract class AbstractAssimilationFragment extends Fragment {

    /**
     * Held in a static field, so every instance uses the same loader id, and initLoader reconnects
     * to an existing loader after recreation.
     */
    private static final int LOADER_ID = IdGenerator.generateId();

    /**
     * @param request the claim request.
     * @return the worker that sends it.
     */
    protected abstract LevelUpWorkerFragment<?> createWorkerFragment(
            @NonNull AbstractRequest request);

    /**
     * Called when the user skips the campaign; finishes the activity.
     */
    public void onDone() {
        // Calls getActivity() directly, so it assumes the fragment is attached.
        getActivity().finish();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Final, so every subclass uses this layout, which must contain button1, button2 and
        // text1; false keeps the inflater from attaching the view itself.
        return inflater.inflate(R.layout.levelup_fragment_assimilation, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewFinder.findViewById(view, android.R.id.button1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        claim();
                    }
                });
        ViewFinder.findViewById(view, android.R.id.button2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onDone();
                    }
                });
        // initLoader reuses a loader with the same id if one exists, so a recreated view gets the
        // latest cursor again without a new query.
        getLoaderManager().initLoader(LOADER_ID, null, new CampaignCallbacks());
    }

    private int getCampaignId() {
        return getResources().getInteger(R.integer.levelup_assimilation_campaign_id);
    }

    private void claim() {
        // Clicks are ignored unless the fragment is resumed, so no transaction is committed after
        // state is saved.
        if (!isResumed()) {
            return;
        }
        // With a campaign id of 42, the path becomes campaigns/42/claims, a POST on v15 authorized
        // through the access token cache.
        final LevelUpWorkerFragment<?> worker = createWorkerFragment(new LevelUpRequest(
                getActivity(), HttpMethod.POST, "v15",
                ArgumentUtils.format("campaigns/%d/claims", getCampaignId()), null, null,
                new AccessTokenCacheRetriever()));
        final FragmentManager fm = getFragmentManager();
        final String tag = worker.getClass().getName();
        // The worker's class name is the tag, so a worker of the same class already present blocks
        // a second one, and repeated taps send one claim.
        if (null == fm.findFragmentByTag(tag)) {
            fm.beginTransaction().add(worker, tag).commit();
        }
    }

    /**
     * Shows the stored campaign's offer once the campaign refresh has stored it.
     */
    private final class CampaignCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            // Selects the campaign's row by id, passed as a string argument; a null projection
            // loads every column.
            return new CursorLoader(getActivity(), CampaignContract.getContentUri(getActivity()),
                    null, "id = ?", new String[] { Integer.toString(getCampaignId()) }, null);
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            final View view = getView();
            // With no view, no cursor or no stored campaign yet, the text is left unchanged until
            // a later load delivers the row.
            if (null == view || null == data || !data.moveToFirst()) {
                return;
            }
            final Campaign campaign = CampaignJsonFactory.fromCursor(data);
            final TextView offer = ViewFinder.findViewById(view, android.R.id.text1);
            offer.setText(null == campaign.getOfferHtml() ? campaign.getName()
                    : HtmlFormatter.fromHtml(campaign.getOfferHtml()));
        }

        /**
         * Empty because the cursor is read only inside onLoadFinished and is not kept.
         */
        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
        }
    }
}
