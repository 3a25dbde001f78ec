package com.meldelia.levelup.ui.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meldelia.levelup.core.model.CreditCard;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.JsonElementRequestBody;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.storage.provider.CreditCardColumns;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.revieworder.CreditCardListAdapter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's stored credit cards. Tapping a card offers to make it the default one or to
 * remove it; the subclass supplies the workers that send those requests.
 */
public abstract class AbstractEditCreditCardsFragment extends AbstractContentFragment {

    /**
     * The ID of the cards loader.
     */
    private static final int cardsLoaderId = IdGenerator.generateId();

    /**
     * The adapter of the card list.
     */
    private final CreditCardListAdapter adapter = new CreditCardListAdapter();

    /**
     * @param request the request that removes the card.
     * @param card the card.
     * @return the worker that sends it.
     */
    protected abstract LevelUpWorkerFragment<?> createRemoveCardWorker(AbstractRequest request,
            CreditCard card);

    /**
     * @param request the request that makes the card the default one.
     * @param card the card.
     * @return the worker that sends it.
     */
    protected abstract LevelUpWorkerFragment<?> createPromoteCardWorker(AbstractRequest request,
            CreditCard card);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_edit_credit_cards, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContentShown(false);

        final ListView list = ViewFinder.findViewById(view, android.R.id.list);
        list.setEmptyView(ViewFinder.findViewById(view, android.R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View item,
                    final int position, final long id) {
                showCardActions((CreditCard) adapter.getItemAt(position));
            }
        });

        getLoaderManager().initLoader(cardsLoaderId, null, new CardsLoaderCallbacks());
    }

    /**
     * Offers to make the card the default one or to remove it.
     *
     * @param card the card tapped.
     */
    private void showCardActions(@NonNull final CreditCard card) {
        final CharSequence[] actions = { getString(R.string.levelup_edit_cards_make_default),
                getString(R.string.levelup_edit_cards_remove) };
        new AlertDialog.Builder(getActivity()).setTitle(card.getDescription())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (0 == which) {
                            promoteCard(card);
                        } else {
                            removeCard(card);
                        }
                    }
                }).show();
    }

    /**
     * Sends {@code PUT v15/credit_cards/<id>} with {@code {"credit_card": {"promoted": true}}}.
     */
    private void promoteCard(@NonNull final CreditCard card) {
        final JsonObject fields = new JsonObject();
        fields.addProperty("promoted", true);
        final JsonObject body = new JsonObject();
        body.add("credit_card", fields);
        startWorker(createPromoteCardWorker(new LevelUpRequest(getActivity(), HttpMethod.PUT,
                "v15", "credit_cards/" + card.getId(), null, new JsonElementRequestBody(body),
                new AccessTokenCacheRetriever()), card));
    }

    /**
     * Sends {@code DELETE v15/credit_cards/<id>}.
     */
    private void removeCard(@NonNull final CreditCard card) {
        startWorker(createRemoveCardWorker(new LevelUpRequest(getActivity(), HttpMethod.DELETE,
                "v15", "credit_cards/" + card.getId(), null, null,
                new AccessTokenCacheRetriever()), card));
    }

    /**
     * Adds the worker, unless a worker of its class is running.
     */
    private void startWorker(@NonNull final LevelUpWorkerFragment<?> worker) {
        final String tag = worker.getClass().getName();
        if (null == getFragmentManager().findFragmentByTag(tag)) {
            getFragmentManager().beginTransaction().add(worker, tag).commit();
        }
    }

    /**
     * @param cursor the {@code credit_cards} rows.
     * @return the cards.
     */
    @NonNull
    private static List<CreditCard> readCards(@NonNull final Cursor cursor) {
        final List<CreditCard> cards = new ArrayList<CreditCard>(cursor.getCount());
        while (cursor.moveToNext()) {
            cards.add(new CreditCard(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("description")),
                    cursor.getString(cursor.getColumnIndexOrThrow("last_4")),
                    cursor.getString(cursor.getColumnIndexOrThrow("expiration_month")),
                    cursor.getString(cursor.getColumnIndexOrThrow("expiration_year")),
                    0 != cursor.getInt(cursor.getColumnIndexOrThrow("promoted"))));
        }
        return cards;
    }

    /**
     * Loads the stored cards into the list.
     */
    private final class CardsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            return new CursorLoader(getActivity(), CreditCardColumns.getContentUri(getActivity()),
                    null, null, null, "id");
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            data.moveToPosition(-1);
            adapter.setItems(readCards(data));
            setContentShown(true);
        }

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            adapter.setItems(new ArrayList<CreditCard>());
        }
    }
}
