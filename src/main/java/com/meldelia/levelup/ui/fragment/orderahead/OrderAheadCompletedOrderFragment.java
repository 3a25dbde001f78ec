/*
 * Shows a completed order in a RecyclerView, using an order object and/or an order URL passed in
 * the arguments. The views are built in onViewCreated, and a CompletedOrderPresenter is handed
 * over by a loader in onActivityCreated. Each onResume attaches this fragment as the presenter's
 * view, then either re-subscribes to a pending request or starts a load seeded with the argument
 * order. Each onPause detaches the view and unsubscribes. The presenter drives the display through
 * the view methods below, and taps on call or map in the adapter are routed back through the
 * presenter's view.
 */
package com.meldelia.levelup.ui.fragment.orderahead;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelia.levelup.core.model.orderahead.CompletedOrder;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.data.api.LevelUpApi;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.adapter.CompletedOrderAdapter;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.loader.ModelLoaderCallbacks;
import com.meldelia.levelup.ui.orderahead.presenter.CompletedOrderPresenter;
import com.meldelia.levelup.ui.orderahead.presenter.Presenter;
import com.meldelia.levelup.ui.orderahead.view.CompletedOrderView;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.MapUris;
import com.meldelia.levelup.ui.util.ResponseErrorDialog;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.ViewPairDecoration;
import com.meldelia.levelup.usecase.holder.ServiceHolder;

/**
 * Fragment for showing a completed order.
 */
public final class OrderAheadCompletedOrderFragment extends AbstractContentFragment
        implements CompletedOrderView {

    /**
     * Argument key for the Parcelable order written by putCompletedOrder and read in onCreate.
     */
    private static final String COMPLETED_ORDER_KEY =
            ExtraKeys.getExtraKey(OrderAheadCompletedOrderFragment.class, "completedOrder");

    /**
     * Argument key for the order URL written by putCompletedOrderUrl and read in onCreate.
     */
    private static final String COMPLETED_ORDER_URL_KEY =
            ExtraKeys.getExtraKey(OrderAheadCompletedOrderFragment.class, "completedOrderUrl");

    private static final int LOADER_ID = IdGenerator.generateId();

    private CompletedOrderAdapter mAdapter;

    private View mProgressView;

    private CompletedOrder mCompletedOrder;

    private String mCompletedOrderUrl;

    /* package */CompletedOrderPresenter mPresenter;

    /**
     * Add a {@link CompletedOrder} instance as an argument to your fragment.
     *
     * @param arguments the arguments to add your app-provided arguments to.
     * @param completedOrder the {@link CompletedOrder} to add.
     */
    public final void putCompletedOrder(@NonNull final Bundle arguments,
            @NonNull final CompletedOrder completedOrder) {
        // The key is written after setArguments. This works because the fragment keeps the same
        // Bundle instance, so the later put is visible through getArguments(). Calling both put
        // methods with one bundle stores both keys.
        super.setArguments(arguments);

        arguments.putParcelable(COMPLETED_ORDER_KEY, completedOrder);
    }

    /**
     * Add a completed order URL as an argument to your fragment.
     *
     * @param arguments the arguments to add your app-provided arguments to.
     * @param completedOrderUrl the URL to add.
     */
    public final void putCompletedOrderUrl(@NonNull final Bundle arguments,
            @NonNull final String completedOrderUrl) {
        super.setArguments(arguments);

        arguments.putString(COMPLETED_ORDER_URL_KEY, completedOrderUrl);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must have arguments set before onCreate, or this dereference fails. Either
        // field below is null when its key was never put.
        final Bundle arguments = getArguments();

        mCompletedOrderUrl = arguments.getString(COMPLETED_ORDER_URL_KEY);
        mCompletedOrder = arguments.getParcelable(COMPLETED_ORDER_KEY);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(
                AppResources.LayoutIds.levelup_fragment_order_ahead_completed_order, container,
                false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view,
            @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressView = ViewFinder.findViewById(view, android.R.id.progress);

        final RecyclerView recyclerView = (RecyclerView) ViewFinder.findViewById(view,
                AppResources.IdResources.levelup_order_ahead_completed_order_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mAdapter = new CompletedOrderAdapter(getActivity());
        // mActionListener is a field initializer, so it already exists here and the adapter gets a
        // working listener before it is attached.
        mAdapter.mActionListener = mActionListener;

        recyclerView.setAdapter(mAdapter);

        // Only applies between two adjacent order items.
        final ViewPairDecoration clickListener = new ViewPairDecoration(getActivity()) {
            private boolean isOrderItem(final int id) {
                return id == AppResources.IdResources
                        .levelup_order_ahead_completed_order_order_item;
            }

            @Override
            protected final boolean shouldDecorate(@NonNull final View child,
                    @NonNull final View touchedChild) {
                return isOrderItem(child.getId())
                        && isOrderItem(touchedChild.getId());
            }
        };

        recyclerView.addItemDecoration(clickListener);

        // Shows the argument order right away, before any load runs. This may be null when only a
        // URL was supplied.
        mAdapter.setOrder(mCompletedOrder);
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This is the only place mPresenter is assigned. onResume() and onPause() dereference it
        // without a null check, so the loader must have delivered it first.
        getLoaderManager().initLoader(LOADER_ID, null, new ModelLoaderCallbacks(getActivity()) {
            @NonNull
            @Override
            protected final Presenter getModel() {
                final LevelUpApi api = new LevelUpApi(getActivity());
                // Each presenter built here gets its own LevelUpApi for the current activity,
                // wrapped in a ServiceHolder.
                return new CompletedOrderPresenter(new ServiceHolder(api));
            }

            @Override
            protected final void onModelLoaded(@NonNull final Presenter model) {
                // The cast holds because getModel above only returns a CompletedOrderPresenter.
                OrderAheadCompletedOrderFragment.this.mPresenter = (CompletedOrderPresenter) model;
            }
        });

        getActivity().setTitle(AppResources.StringIds.levelup_title_order_ahead_completed_order);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reattach to a pending request, or start loading the completed order.
        final CompletedOrderPresenter presenter = mPresenter;
        // The view is set before subscribing, so a result that arrives at once can reach this
        // fragment.
        presenter.view = this;

        // A request left from an earlier resume is re-subscribed, not sent again, so its result is
        // not requested twice.
        if (null != presenter.completedOrderRequest) {
            presenter.completedOrderRequest.subscribe(presenter.createResultCallback());
        } else {
            // The argument order is only copied in when the presenter holds none, so an order the
            // presenter already has is not replaced.
            if (null == presenter.completedOrder) {
                presenter.completedOrder = getCompletedOrder();
            }

            presenter.loadCompletedOrder();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Detach the view and any pending request.
        final CompletedOrderPresenter presenter = mPresenter;
        // Cleared so the presenter does not call into this fragment while it is detached. The
        // action listener reads the view, so it must not fire in this state.
        presenter.view = null;

        // The request reference is kept, which lets the next onResume re-subscribe to it.
        if (null != presenter.completedOrderRequest) {
            presenter.completedOrderRequest.unsubscribe();
        }
    }

    @Override
    public final CompletedOrder getCompletedOrder() {
        return mCompletedOrder;
    }

    @Override
    public final String getCompletionUrl() {
        return mCompletedOrderUrl;
    }

    @Override
    public final void hideProgress() {
        // mProgressView is set in onViewCreated, so this must not be called before the view
        // exists.
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public final void showCompletedOrder(@NonNull final CompletedOrder completedOrder) {
        mAdapter.setOrder(completedOrder);
    }

    @Override
    public final void dialPhoneNumber(@NonNull final String phone) {
        final Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // stripSeparators drops formatting characters, so "(555) 123-4567" becomes
        // "tel:5551234567". ACTION_DIAL opens the dialer with the number filled in and does not
        // place the call.
        final String phoneUrl = "tel:" + PhoneNumberUtils.stripSeparators(phone);

        callIntent.setData(Uri.parse(phoneUrl));
        startActivity(callIntent);
    }

    @Override
    public final void showLocation(final double latitude, final double longitude) {
        // Opens an app that handles the map URI built for these coordinates.
        final Intent intent = new Intent(Intent.ACTION_VIEW,
                MapUris.getMapUri(latitude, longitude, null));
        startActivity(intent);
    }

    @Override
    public final void showError(@NonNull final LevelUpResponse response) {
        // Error responses from the presenter are shown in a dialog built for the current activity.
        new ResponseErrorDialog(getActivity(), response).show();
    }

    @Override
    public final void showProgress() {
        // Paired with hideProgress. Both toggle the same view from onViewCreated.
        mProgressView.setVisibility(View.VISIBLE);
    }

    private final CompletedOrderAdapter.ActionListener mActionListener =
            new CompletedOrderAdapter.ActionListener() {
                @Override
                public final void onCallClick() {
                    final CompletedOrderPresenter presenter = mPresenter;
                    // The phone comes from the presenter's order rather than the argument copy, so
                    // it reflects the most recently loaded order. That order must be non-null when
                    // the item is tapped.
                    final String phone = presenter.completedOrder.getPhone();

                    // A null or empty phone makes the tap do nothing.
                    if (!TextUtils.isEmpty(phone)) {
                        presenter.view.dialPhoneNumber(phone);
                    }
                }

                @Override
                public final void onMapClick() {
                    final CompletedOrderPresenter presenter = mPresenter;
                    // Goes through presenter.view, which is non-null only between onResume and
                    // onPause.
                    presenter.view.showLocation(presenter.completedOrder.getLatitude(),
                            presenter.completedOrder.getLongitude());
                }
            };
}
