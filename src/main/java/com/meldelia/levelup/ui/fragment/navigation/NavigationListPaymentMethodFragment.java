/*
 * Shows a description of the user's payment method, either inside a navigation drawer or as
 * standalone content. The description comes from two sources that run together:
 * PaymentMethodLoader feeds PaymentMethodLoaderCallbacks, and loadPaymentMethod() sends a request
 * through LevelUpWorkerFragment along with the payment methods content URI. Both are started from
 * onResume() and from drawerListener. The drawer listener is added in onViewCreated and removed in
 * onDestroyView under the same BaseDrawerActivity check. The content stays hidden until the loader
 * delivers a result, and clicking the view opens the payment method detail activity.
 */
package com.meldelia.levelup.ui.fragment.navigation;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.DeletePaymentMethodRequestFactory;
import com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.BaseDrawerActivity;
import com.meldelia.levelup.ui.callback.PaymentMethodRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.PaymentMethodLoader;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Content within a navigation drawer that shows the user's payment method.
 */
public final class NavigationListPaymentMethodFragment extends AbstractContentFragment {
    /**
     * Loader ID for loading the {@link AbstractPaymentMethod}.
     */
    private static final int loaderId = IdGenerator.generateId();
    /**
     * Handles fetching the payment method when the drawer is opened.
     */
    private final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.SimpleDrawerListener() {
        // This is the only overridden callback; each time it fires it starts a fresh fetch, and
        // the loader that shows its result.
        @Override
        public final void onDrawerOpened(final View drawerView) {
            // initLoader reuses an existing loader with this id, so opening the drawer several
            // times does not create extra loaders.
            getLoaderManager().initLoader(loaderId, null, new PaymentMethodLoaderCallbacks());
            loadPaymentMethod();
        }
    };

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_navigation_payment_method,
                container, false);
    }

    @Override
    public final void onViewCreated(
            final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click listener is set on the fragment's root view, so a tap anywhere in it opens the
        // detail screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(ActivityIntents.getActivityIntent(getActivity(),
                        R.string.levelup_activity_payment_method_detail));
            }
        });

        final FragmentActivity activity = getActivity();

        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.addDrawerListener(drawerListener);
        }

        // The content is shown again only in PaymentMethodLoaderCallbacks.onLoadFinished.
        setContentShown(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Only show the payment description when we're not in a drawer.
        final DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(
                R.id.levelup_drawer_layout);
        // The description container is visible only when the activity has no drawer layout and is
        // hidden inside a drawer.
        ViewFinder
                .findViewById(getView(),
                        R.id.levelup_navigation_payment_method_description_container).setVisibility(
                drawerLayout == null ? View.VISIBLE : View.GONE);

        // Loading runs now only when there is no drawer layout or the checked drawer is open; when
        // the drawer is closed, the work waits for drawerListener's onDrawerOpened.
        if (drawerLayout == null || drawerLayout.isDrawerOpen(3)) {
            // Either we're not in a drawer, or we are, and the drawer's currently showing.
            getLoaderManager().initLoader(loaderId, null, new PaymentMethodLoaderCallbacks());

            loadPaymentMethod();
        }
    }

    @Override
    public final void onDestroyView() {
        // Here the listener is removed after super.onDestroyView(), which is the reverse of the
        // order in the credit fragment.
        super.onDestroyView();
        final FragmentActivity activity = getActivity();

        // Removed after super.onDestroyView(); this undoes the registration in onViewCreated.
        if (activity instanceof BaseDrawerActivity) {
            final BaseDrawerActivity drawer = (BaseDrawerActivity) activity;
            drawer.removeDrawerListener(drawerListener);
        }
    }

    /**
     * Starts a fetch of the payment method for this account.
     */
    private void loadPaymentMethod() {
        // The request is built by DeletePaymentMethodRequestFactory with an
        // AccessTokenCacheRetriever.
        final AbstractRequest request =
                new DeletePaymentMethodRequestFactory(
                        getActivity(), new AccessTokenCacheRetriever()).buildRequest();

        // PaymentMethodRefreshCallback is created with false, and the payment methods content URI
        // is passed along with the request.
        LevelUpWorkerFragment.startRequest(getFragmentManager(), request,
                new PaymentMethodRefreshCallback(request, false),
                PaymentMethodsColumns.getContentUri(getActivity()), null, null);
    }

    /**
     * Loads the payment method and shows its description.
     */
    private final class PaymentMethodLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(final Loader loader, final Object data) {
            final AbstractPaymentMethod paymentMethod = (AbstractPaymentMethod) data;
            final TextView paymentMethodTextView = ((TextView) ViewFinder.findViewById(
                    getView(), R.id.levelup_fragment_content));

            // A null result shows the none string instead of leaving the view empty.
            if (paymentMethod != null) {
                paymentMethodTextView.setText(paymentMethod.getDescription());
            } else {
                // Show a default "No payment method" text.
                paymentMethodTextView
                        .setText(R.string.levelup_payment_method_none);
            }

            // The content is shown in both cases, whether or not a payment method was found.
            setContentShown(true);
        }

        @Override
        public void onLoaderReset(final Loader loader) {
        }

        @Override
        public Loader<AbstractPaymentMethod> onCreateLoader(final int id, final Bundle args) {
            // A new PaymentMethodLoader is created for the current activity; the id and args
            // arguments are not used.
            return new PaymentMethodLoader(getActivity());
        }
    }
}
