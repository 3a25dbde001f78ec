/*
 * Offers card payment, removal of the current payment method and, on the listed network operators,
 * the levelup_payment_type_sprint choice as clickable rows. Card and carrier picks go straight to
 * the subclass hooks. A PaymentMethodLoader decides whether the removal container is shown.
 * Clicking removal sends a DELETE for payment_method through LevelUpWorkerFragment; its callback
 * finds this fragment by the base class name as a tag and calls refreshPaymentTypes.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.DeletePaymentMethodRequestFactory;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.loader.PaymentMethodLoader;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.Arrays;
import java.util.List;

/**
 * Shows the user their payment type options: Sprint billing (on Sprint networks), a credit or
 * debit card, and removing the current payment method (if one exists).
 */
public abstract class AbstractSelectPaymentTypeFragment
        extends AbstractContentFragment {

    /** The list of Sprint network operators. */
    private static final List<String> SPRINT_NETWORK_OPERATORS =
            Arrays.asList("310020", "310120", "311490", "312530", "316010"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * Implementation of the {@link AbstractSubmitRequestCallback} for the remove payment method
     * request.
     */
    private static final class DeactivatePaymentMethodWorkerCallback
            extends AbstractSubmitRequestCallback<Parcelable> {

        /**
         * Parcelable creator.
         */
        public static final Parcelable.Creator<DeactivatePaymentMethodWorkerCallback> CREATOR =
                createCreator(DeactivatePaymentMethodWorkerCallback.class);

        /**
         * Regular constructor.
         */
        public DeactivatePaymentMethodWorkerCallback() {
        }

        /**
         * Parcel constructor.
         * 
         * @param parcelIn the {@link Parcel} to read from.
         */
        public DeactivatePaymentMethodWorkerCallback(final Parcel parcelIn) {
            super(parcelIn);
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity, final Parcelable result) {
            // The tag is the abstract base class name, so the fragment must be added under it. The
            // null check skips the refresh when no fragment with that tag exists by the time the
            // DELETE completes.
            final AbstractSelectPaymentTypeFragment fragment =
                    (AbstractSelectPaymentTypeFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag(AbstractSelectPaymentTypeFragment.class.getName());

            if (null != fragment) {
                // The default refreshPaymentTypes does nothing, so a subclass must override it for
                // the screen to reflect the removal.
                fragment.refreshPaymentTypes();
            }
        }
    }

    /**
     * Loader callbacks to handle showing the remove payment method container.
     */
    private final class RemovePaymentMethodLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        /** Constructor. */
        private RemovePaymentMethodLoaderCallbacks() {
        }

        @Override
        public final void onLoadFinished(
                final Loader loader, final Object data) {
            // The loader yields the current payment method, or null when there is none.
            final AbstractPaymentMethod paymentMethod =
                    (AbstractPaymentMethod) data;

            final View container =
                    ViewFinder.findViewById(getView(),
                            AppResources.IdResources.levelup_payment_type_remove_container);

            // GONE hides the removal option entirely when there is no payment method to remove.
            container.setVisibility(paymentMethod != null ? View.VISIBLE : View.GONE);
        }

        @Override
        public final Loader<AbstractPaymentMethod> onCreateLoader(
                final int id, final Bundle args) {
            // LoaderManager calls this only when no loader exists yet for mLoaderId.
            return new PaymentMethodLoader(getActivity());
        }

        @Override
        public final void onLoaderReset(
                final Loader loader) {
            // Nothing to clean up.
        }
    }

    /**
     * ID for LoaderManager.
     */
    private final int mLoaderId = IdGenerator.generateId();

    /**
     * Override point to handle refreshing the payment types available for this user. The default is
     * to do nothing.
     */
    public void refreshPaymentTypes() {
        // Override point.
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_select_payment_type, container,
                false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator returns the operator code as a string. That code is matched exactly
        // against the list, and only a match wires the carrier row to the listener.
        if (SPRINT_NETWORK_OPERATORS.contains(telephonyManager.getNetworkOperator())) {
            ((TextView) ViewFinder.findViewById(view, AppResources.IdResources.levelup_sprint_caption_text))
                    .setText(getString(
                            AppResources.StringIds.levelup_payment_type_sprint_caption,
                            getString(AppResources.StringIds.app_name)));

            ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_sprint)
                    .setOnClickListener(mClickListener);
        } else {
            // A hidden row can't be clicked, so onClick never reaches the carrier branch on other
            // networks.
            ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_sprint).setVisibility(
                    View.GONE);
        }

        ((TextView) ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_header))
                .setText(getString(
                        AppResources.StringIds.levelup_payment_type_header_format,
                        getString(AppResources.StringIds.app_name)));

        // Credit and debit rows share the listener and lead to the same hook.
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_credit_card)
                .setOnClickListener(mClickListener);
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_debit_card)
                .setOnClickListener(mClickListener);
        ViewFinder.findViewById(view, AppResources.IdResources.levelup_payment_type_remove).setOnClickListener(
                mClickListener);

        // Starts the loader, or reconnects to an existing one, whose result toggles the removal
        // container. Because onLoadFinished uses getView, results are only handled while the view
        // exists.
        getLoaderManager().initLoader(this.mLoaderId, null,
                new RemovePaymentMethodLoaderCallbacks());
    }

    /**
     * Called when the user chooses to pay with a credit/debit card.
     */
    public abstract void onCardSelected();

    /**
     * Called when the user chooses to pay with sprint.
     */
    public abstract void onSprintSelected();

    /** On-click listener. */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            final int id = view.getId();

            // Dispatches on the view id. Any id not handled here reaches the AssertionError below.
            if (id == AppResources.IdResources.levelup_payment_type_sprint) {
                onSprintSelected();
            } else if (id == AppResources.IdResources.levelup_payment_type_credit_card
                    || id == AppResources.IdResources.levelup_payment_type_debit_card) {
                onCardSelected();
            } else if (id == AppResources.IdResources.levelup_payment_type_remove) {
                // Removal sends the request straight away, with no confirmation step, using the
                // factory's context and access token retriever.
                final ApiRequestBuilder deletePaymentMethodRequestFactory =
                        new DeletePaymentMethodRequestFactory(getActivity(),
                                new AccessTokenCacheRetriever());
                final LevelUpRequest request =
                        new LevelUpRequest(deletePaymentMethodRequestFactory.context,
                                HttpMethod.DELETE, "v15", "payment_method", null, null, //$NON-NLS-1$ //$NON-NLS-2$
                                deletePaymentMethodRequestFactory.accessTokenRetriever);
                // Completion is handled by DeactivatePaymentMethodWorkerCallback, which triggers
                // refreshPaymentTypes.
                LevelUpWorkerFragment.startRequest(getFragmentManager(),
                        request,
                        new DeactivatePaymentMethodWorkerCallback());
            } else {
                // shouldn't get here
                throw new AssertionError("Click listener not implemented for id " + id); //$NON-NLS-1$
            }
        }
    };
}
