package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.meldelia.levelup.core.model.Scan;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.storage.provider.ScanUriBuilder;
import com.meldelia.levelup.ui.util.IdGenerator;

import java.util.List;

/**
 * Claims the code waiting in the {@code scans} table: reads the newest row, builds
 * {@code POST v15/codes/<code>/claims} and hands it to the worker that
 * {@link #createClaimWorker(AbstractRequest, Scan)} makes. The code is the last path segment of
 * the scanned text (so a campaign link gives its code), or the whole text. With no waiting code,
 * the activity finishes.
 */
public abstract class AbstractClaimFragment extends Fragment {

    /**
     * The tag of the claim worker.
     */
    private static final String WORKER_TAG = AbstractClaimFragment.class.getName() + ".worker";

    /**
     * The identifier of the scan loader.
     */
    private static final int scanLoaderId = IdGenerator.generateId();

    /**
     * Creates the worker that sends the claim request.
     *
     * @param request the claim request.
     * @param scan the scan being claimed.
     * @return the worker.
     */
    protected abstract LevelUpWorkerFragment<?> createClaimWorker(AbstractRequest request,
            Scan scan);

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After a recreation the worker, if any, is already in the fragment manager.
        if (null == savedInstanceState) {
            getLoaderManager().initLoader(scanLoaderId, null, new ScanLoaderCallbacks());
        }
    }

    /**
     * @param data the scanned or linked text.
     * @return the campaign code in it.
     */
    @NonNull
    static String getCode(@NonNull final String data) {
        final List<String> segments = Uri.parse(data.trim()).getPathSegments();
        return segments.isEmpty() ? data.trim() : segments.get(segments.size() - 1);
    }

    /**
     * Loads the newest waiting scan once, then starts its claim.
     */
    private final class ScanLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            return new CursorLoader(getActivity(), ScanUriBuilder.getScansUri(getActivity()),
                    new String[] { "data" }, null, null, "_id DESC");
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
            final Activity activity = getActivity();
            if (null == activity || activity.isFinishing()
                    || null != getFragmentManager().findFragmentByTag(WORKER_TAG)) {
                return;
            }

            if (null == cursor || !cursor.moveToFirst() || null == cursor.getString(0)) {
                activity.finish();
                return;
            }

            final Scan scan = new Scan(cursor.getString(0));
            final AbstractRequest request = new LevelUpRequest(activity, HttpMethod.POST, "v15",
                    "codes/" + Uri.encode(getCode(scan.getData())) + "/claims", null, null,
                    new AccessTokenCacheRetriever());
            // Allowed to lose state: this runs inside onLoadFinished.
            getFragmentManager().beginTransaction()
                    .add(createClaimWorker(request, scan), WORKER_TAG).commitAllowingStateLoss();
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // The cursor is not kept.
        }
    }
}
