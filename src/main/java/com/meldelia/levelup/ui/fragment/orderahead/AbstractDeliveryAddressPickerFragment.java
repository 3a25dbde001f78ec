/*
 * Lists the user's delivery addresses and passes a tapped address, or a tap on the add button, to
 * the subclass through two abstract hooks. On first creation it starts a request to refresh the
 * addresses through the worker fragment. Separately, a loader queries the address content provider
 * for rows whose type is delivery. The view is built before the loader starts, so the adapter
 * exists when results arrive, and the content stays hidden until the first load finishes.
 */
package com.meldelia.levelup.ui.fragment.orderahead;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldelia.levelup.core.model.UserAddress;
import com.meldelia.levelup.core.model.factory.cursor.UserAddressCursorFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.UserAddressRequestFactory;
import com.meldelia.levelup.core.storage.provider.UserAddressProviderUtils;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.UserAddressListRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.ContentCursorLoader;
import com.meldelia.levelup.ui.revieworder.ListBackedAdapter;
import com.meldelia.levelup.ui.revieworder.UserAddressAdapter;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Collections;
import java.util.List;

/**
 * Lets a user pick a delivery address, and/or add a new one.
 */
public abstract class AbstractDeliveryAddressPickerFragment extends AbstractContentFragment {

    /**
     * Generated once when the class loads, so every instance of this fragment uses the same loader
     * id.
     */
    private static final int addressLoaderId = IdGenerator.generateId();

    /**
     * Created in onViewCreated and filled by the loader; onLoadFinished skips the update while
     * this is still null.
     */
    protected ListBackedAdapter<UserAddress> addressAdapter;

    /**
     * Called when the user has requested to add an address, to pop into
     * another fragment or activity.
     */
    public abstract void onAddAddressRequested();

    /**
     * Called when the user has selected an address from the list of addresses.
     *
     * @param selected the address the user has selected from the list.
     */
    public abstract void onAddressSelected(UserAddress selected);

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Refresh the user's addresses only on first creation.
        if (null == savedInstanceState) {
            final AbstractRequest request = new UserAddressRequestFactory(getActivity(),
                    new AccessTokenCacheRetriever()).buildGetUserAddressesRequest();

            // The callback receives the request and its own class name as a tag.
            LevelUpWorkerFragment.startRequest(getFragmentManager(), request,
                    new UserAddressListRefreshCallback(request,
                            UserAddressListRefreshCallback.class.getName()));
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater
                .inflate(AppResources.LayoutIds.levelup_fragment_delivery_address_picker,
                        container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {

        // A new adapter is made for each view, so items from an old view are not carried over; the
        // loader delivers its data to the new one.
        addressAdapter = new UserAddressAdapter();

        final ListView list = (ListView) ViewFinder.findViewById(view, android.R.id.list);
        list.setAdapter(addressAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {

                // The clicked row's item is cast to UserAddress, which holds because the adapter
                // is typed to user addresses.
                onAddressSelected((UserAddress) parent.getItemAtPosition(position));
            }
        });

        final View button = ViewFinder.findViewById(view, android.R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onAddAddressRequested();
            }
        });

        // Keeps the content hidden until onLoadFinished shows it along with the first list of
        // addresses.
        setContentShown(false);
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(AppResources.StringIds.levelup_delivery_address_picker_title);
        // The view already exists at this point, so the adapter is ready when the first result is
        // delivered; if a loader with this id already exists, it is reused rather than restarted.
        getLoaderManager().initLoader(addressLoaderId, null, new AddressLoaderCallbacks());
    }

    /**
     * Loader callbacks for the user's delivery addresses.
     */
    private final class AddressLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<List<UserAddress>> {

        /**
         * Create a new {@link AddressLoaderCallbacks}.
         */
        private AddressLoaderCallbacks() {

        }

        @Override
        public void onLoaderReset(final Loader<List<UserAddress>> loader) {
            // Intentionally empty.
        }

        @Override
        public void onLoadFinished(final Loader<List<UserAddress>> loader,
                final List<UserAddress> data) {

            if (null != addressAdapter) {
                addressAdapter.setItems(data);
                setContentShown(true);
            }
        }

        @Override
        public Loader<List<UserAddress>> onCreateLoader(final int id, final Bundle args) {
            // Builds the selection "address_type = ?" and binds DELIVERY's enum name as its
            // argument, so only delivery addresses are read.
            final String where = String.format("%s = ?", "address_type");
            final String[] selectionArgs = new String[] {
                UserAddress.AddressType.DELIVERY.name()
            };

            return new ContentCursorLoader<List<UserAddress>>(getActivity(),
                    UserAddressProviderUtils.getContentUri(getActivity()), where, selectionArgs, null) {
                @Override
                protected List<UserAddress> readCursor(final Cursor cursor) {
                    // Turns the cursor rows into UserAddress objects through the cursor factory.
                    return new UserAddressCursorFactory(context).fromList(cursor);
                }

                @Override
                protected List<UserAddress> getDefaultResult() {
                    // The loader's default result is an immutable empty list, not null.
                    return Collections.emptyList();
                }
            };
        }
    }
}
