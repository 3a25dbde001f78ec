/*
 * Shows transactions from a content provider in a list, newest first, and opens a receipt when a
 * row is tapped. onCreate starts a cursor loader; when it finishes, the callbacks create the
 * subclass's adapter if the list has none, unwrap it if it is wrapped, swap in the new cursor, and
 * toggle the empty view and the has-results flag. A scroll listener set in onViewCreated forwards
 * positions to ScrollUtils, whose end-of-list callback calls the subclass's reloadItems from the
 * second time the end is reached onward.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.meldelia.levelup.core.model.factory.cursor.CursorUtils;
import com.meldelia.levelup.core.storage.provider.ProviderUris;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.activity.ReceiptActivity;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ScrollUtils;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Locale;

/**
 * Fragment that displays the LevelUp transaction history.
 */
public abstract class AbstractTransactionHistoryFragment extends AbstractContentFragment {

    /**
     * Loader ID for the TransactionHistoryFragment.
     */
    private static final int loaderId = IdGenerator.generateId();

    /**
     * Invoked by the end-of-list listener to fetch more transactions.
     */
    public abstract void reloadItems();

    /**
     * The list's adapter, or the adapter it wraps, is cast to CursorAdapter in onLoadFinished, so
     * this must return one.
     */
    public abstract CursorAdapter createAdapter();

    /**
     * Whether the end of the list has already been reached once.
     */
    private boolean reloadPending;

    /**
     * Listener for reaching the end of the list. The first call only arms the reload; later calls
     * reload the items.
     */
    private final ScrollUtils.OnScrollEndListener scrollListener = new ScrollUtils.OnScrollEndListener() {
        @Override
        public void onScrollEnd() {
            // End-of-list events are ignored until isReady returns true.
            if (isReady()) {
                // The first end-of-list event after the fragment is ready only sets the flag;
                // nothing clears it, so every later event reloads.
                if (reloadPending) {
                    reloadItems();
                } else {
                    reloadPending = true;
                }
            }
        }
    };

    /**
     * Listener that will start an {@link Intent} to open the relevant receipt activity.
     */
    static final class ReceiptOpenListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(@NonNull final AdapterView<?> parent, @NonNull final View view,
                final int position, final long id) {
            // The context comes from the clicked view, so the listener keeps no reference to a
            // fragment.
            final Context context = view.getContext();

            final Intent intent = ActivityIntents.getActivityIntent(context, AppResources.StringIds.levelup_activity_receipt);
            // A CursorAdapter item is its cursor moved to that row, so reading "uuid" gives that
            // row's order id for the receipt screen.
            ReceiptActivity.putOrderUuid(intent,
                    CursorUtils.getString((Cursor) parent.getItemAtPosition(position), "uuid"));

            context.startActivity(intent);
        }
    }

    /**
     * Callback handling Loaders for the Orders that have been fetched.
     */
    final class TransactionLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(final int id, final Bundle args) {
            // Sorts by created_at descending so the newest transaction comes first; Locale.US
            // keeps the clause free of locale-specific formatting.
            final String latestPaymentDesc = String.format(Locale.US, "%s DESC", "created_at");

            return new CursorLoader(getActivity(), ProviderUris.transactionsUri(getActivity()),
                    null, null, null, latestPaymentDesc);
        }

        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            final Cursor cursor = (Cursor) data;

            // A finishing activity gets no list update and the new cursor is not swapped in.
            if (getActivity().isFinishing()) {
                return;
            }

            // Loader id and cursor dump, kept for debugging.

            final ListView listView =
                    ViewFinder.findViewById(getActivity(), android.R.id.list);
            listView.setOnItemClickListener(new ReceiptOpenListener());

            // The adapter is created on the first load only; later loads reuse it.
            if (listView.getAdapter() == null) {
                listView.setAdapter(createAdapter());
            }

            final ListAdapter adapter = listView.getAdapter();
            final CursorAdapter cursorAdapter;

            if (adapter instanceof WrapperListAdapter) {
                /*
                 * The list may wrap the cursor adapter in another adapter.
                 */
                cursorAdapter = (CursorAdapter) ((WrapperListAdapter) adapter).getWrappedAdapter();
            } else {
                cursorAdapter = (CursorAdapter) adapter;
            }

            // swapCursor does not close the previous cursor; the loader manages the cursors it
            // delivers.
            cursorAdapter.swapCursor(cursor);

            final int visibility;

            // A null cursor or zero rows shows the empty view; one or more rows hides it.
            if (cursor != null && 1 <= cursor.getCount()) {
                setHasResults(true);
                visibility = View.GONE;
            } else {
                setHasResults(false);
                visibility = View.VISIBLE;
            }

            ViewFinder.findViewById(getActivity(), android.R.id.empty)
                    .setVisibility(visibility);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
            // Intentionally blank.
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loaderId is static and generated once, so every instance uses the same id and initLoader
        // reuses an existing loader with it.
        getLoaderManager().initLoader(loaderId, null, new TransactionLoaderCallbacks());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_transaction_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView list = (ListView) view.findViewById(android.R.id.list);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Unused.

            }

            @Override
            public void onScroll(final AbsListView view, final int first, final int visible,
                    final int total) {
                // ScrollUtils decides from the first visible index, the visible count and the
                // total count when to fire scrollListener.
                ScrollUtils.handleScroll(first, visible, total, scrollListener);
            }
        });

        // The fragment starts with no results until a load reports at least one row.
        setHasResults(false);
    }
}
