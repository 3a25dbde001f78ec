/*
 * Lets the user pick one of up to two payment preference types offered by the server and submit
 * that choice. On a fresh view it sends a GET for payment_options_summary through
 * LevelUpWorkerFragment. PaymentOptionsSummaryWorkerCallback parses the JSON body, finds this
 * fragment by the base class name used as a tag, stores the summary and calls updateOptions. Until
 * the summary is present the content stays hidden and clicks do nothing; after that the option
 * buttons are labelled and tagged with their types, and the selected one is disabled. The
 * description and confirm text also follow the selection. The confirm button submits a
 * PaymentPreference, and the subclass is told of success through onPaymentPreferenceSubmitted. The
 * summary and the selected type are kept in saved state across recreation.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meldelia.levelup.core.model.PaymentOptionsSummary;
import com.meldelia.levelup.core.model.PaymentPreference;
import com.meldelia.levelup.core.model.PaymentPreferenceType;
import com.meldelia.levelup.core.model.factory.json.PaymentOptionsSummaryJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.PaymentPreferenceRequestFactory;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.callback.AbstractSubmitRequestCallback;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;
import com.meldelia.levelup.ui.util.ViewFinder;

import java.util.List;

/**
 * Fragment to allow the user to select a payment preference (billing type).
 */
public abstract class AbstractSelectPaymentPreferenceFragment
        extends AbstractContentFragment {

    /**
     * Argument key, the initially selected payment preference type.
     */
    private static final String ARG_SELECTED_TYPE =
            ExtraKeys.getExtraKey(AbstractSelectPaymentPreferenceFragment.class,
                    "mSelectedPaymentPreferenceType"); //$NON-NLS-1$

    /**
     * {@link Bundle} key, the payment options summary.
     */
    private static final String KEY_PAYMENT_OPTIONS_SUMMARY =
            ExtraKeys.getExtraKey(AbstractSelectPaymentPreferenceFragment.class,
                    "mPaymentOptionsSummary"); //$NON-NLS-1$

    /**
     * {@link Bundle} key, the currently selected type.
     */
    private static final String KEY_SELECTED_TYPE =
            ExtraKeys.getExtraKey(AbstractSelectPaymentPreferenceFragment.class,
                    "mSelectedPaymentPreferenceType"); //$NON-NLS-1$

    /**
     * Implementation of the {@link AbstractRetryingRefreshCallback} for the {@link
     * PaymentOptionsSummary} request.
     */
    private static final class PaymentOptionsSummaryWorkerCallback
            extends AbstractRetryingRefreshCallback {

        /**
         * Lets Android rebuild this callback from a Parcel, which the Parcel constructor below
         * supports.
         */
        public static final Parcelable.Creator<PaymentOptionsSummaryWorkerCallback> CREATOR =
                createCreator(PaymentOptionsSummaryWorkerCallback.class);

        /**
         * See {@link AbstractRetryingRefreshCallback#AbstractRetryingRefreshCallback(
         * com.meldelia.levelup.core.net.AbstractRequest, String)}.
         * 
         * @param request the original request.
         */
        public PaymentOptionsSummaryWorkerCallback(final AbstractRequest request) {
            super(request, PaymentOptionsSummaryWorkerCallback.class.getName());
        }

        /**
         * Parcel constructor.
         * 
         * @param in the {@link Parcel} to unparcel from.
         */
        public PaymentOptionsSummaryWorkerCallback(final Parcel in) {
            super(in);
        }

        @Override
        protected final Parcelable parseResponse(final Context context,
                final LevelUpResponse response) throws LevelUpWorkerFragment.ResponseException {
            // A null body can't be parsed, so it is reported as a ResponseException with no cause
            // instead of reaching the JSON factory.
            final String responseContent = response.body;
            if (null == responseContent) {
                throw new LevelUpWorkerFragment.ResponseException(response, null);
            }

            final PaymentOptionsSummaryJsonFactory myJsonFactory =
                    new PaymentOptionsSummaryJsonFactory();

            // The parsed summary is the Parcelable result later handed to onSuccess.
            return myJsonFactory.from(responseContent);
        }

        @Override
        protected final void onSuccess(final FragmentActivity activity, final Parcelable result) {
            final PaymentOptionsSummary myResult = (PaymentOptionsSummary) result;

            // The callback keeps no reference to the fragment, so it looks up the current instance
            // by tag. The tag is the abstract base class name, not a subclass name, so the
            // fragment must be added under that tag.
            final AbstractSelectPaymentPreferenceFragment fragment =
                    (AbstractSelectPaymentPreferenceFragment) activity.getSupportFragmentManager()
                            .findFragmentByTag(AbstractSelectPaymentPreferenceFragment.class.getName());

            // The summary is stored before updateOptions runs because updateOptions keeps the
            // content hidden while the summary is null.
            fragment.mPaymentOptionsSummary = myResult;
            fragment.updateOptions();
        }
    }

    /**
     * Implementation of the {@link AbstractSubmitRequestCallback} for the user's payment
     * preference submission.
     */
    private static final class SubmitPaymentPreferenceWorkerCallback
            extends AbstractSubmitRequestCallback<Parcelable> {

        /**
         * Parcelable creator.
         */
        public static final Parcelable.Creator<SubmitPaymentPreferenceWorkerCallback> CREATOR =
                createCreator(SubmitPaymentPreferenceWorkerCallback.class);

        /**
         * Regular constructor
         */
        public SubmitPaymentPreferenceWorkerCallback() {
        }

        /**
         * Parcel constructor
         * 
         * @param parcelIn the {@link Parcel} to read from
         */
        public SubmitPaymentPreferenceWorkerCallback(final Parcel parcelIn) {
            super(parcelIn);
        }

        /**
         * Uses the same tag lookup as the summary callback, then hands control to the subclass
         * hook.
         */
        @Override
        protected final void onSuccess(final FragmentActivity activity, final Parcelable result) {
            ((AbstractSelectPaymentPreferenceFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(AbstractSelectPaymentPreferenceFragment.class.getName()))
                    .onPaymentPreferenceSubmitted();
        }
    }

    /** Summary of the user's options */
    private PaymentOptionsSummary mPaymentOptionsSummary;

    /** Currently selected payment type */
    private PaymentPreferenceType mSelectedPaymentPreferenceType;

    /** The first button. */
    private Button mOptionOneButton;

    /** The second button. */
    private Button mOptionTwoButton;

    /**
     * Sets the currently selected type.
     * 
     * @param args the (non-null) argument bundle to modify.
     * @param type the type.
     */
    public final void putSelectedType(final Bundle args, final PaymentPreferenceType type) {
        // Stores the bundle as this fragment's arguments and then writes the type's enum name, or
        // null, into it. onCreate reads this key when there is no saved state, so this must be
        // called before the fragment is created.
        super.setArguments(args);
        args.putString(ARG_SELECTED_TYPE, type != null ? type.name() : null);
    }

    /**
     * Override point to be notified when the payment preference has been successfully submitted
     * to the server.
     */
    public abstract void onPaymentPreferenceSubmitted();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String selectedTypeString;
        // Saved state is preferred over the arguments, so a selection the user changed survives
        // recreation instead of reverting to the initial type.
        if (null != savedInstanceState) {
            mPaymentOptionsSummary =
                    savedInstanceState.getParcelable(KEY_PAYMENT_OPTIONS_SUMMARY);
            selectedTypeString = savedInstanceState.getString(KEY_SELECTED_TYPE);
        } else {
            selectedTypeString = getArguments().getString(ARG_SELECTED_TYPE);
        }

        // The type travels as its enum name and valueOf restores it. A null means nothing is
        // selected yet, and setupOptionButton then picks the first option as the default.
        mSelectedPaymentPreferenceType =
                (null == selectedTypeString) ? null : PaymentPreferenceType
                        .valueOf(selectedTypeString);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.levelup_fragment_select_payment_preference,
                container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // button1 and button2 are the two option buttons and button3 is the confirm button. All
        // three share mClickListener, which dispatches on the view id.
        mOptionOneButton = ViewFinder.findViewById(view, android.R.id.button1);
        mOptionOneButton.setOnClickListener(mClickListener);
        mOptionTwoButton = ViewFinder.findViewById(view, android.R.id.button2);
        mOptionTwoButton.setOnClickListener(mClickListener);

        ViewFinder.findViewById(view, android.R.id.button3).setOnClickListener(mClickListener);

        // The summary is requested only on a fresh creation. After recreation it comes back from
        // the saved-state bundle.
        if (null == savedInstanceState) {
            final ApiRequestBuilder paymentPreferenceRequestFactory =
                    new PaymentPreferenceRequestFactory(getActivity(),
                            new AccessTokenCacheRetriever());
            // The request is built directly from the factory's context and access token retriever,
            // as a GET on the payment_options_summary path.
            final LevelUpRequest request =
                    new LevelUpRequest(paymentPreferenceRequestFactory.context, HttpMethod.GET,
                            "v15", "payment_options_summary", null, null, //$NON-NLS-1$ //$NON-NLS-2$
                            paymentPreferenceRequestFactory.accessTokenRetriever);
            // The result arrives in PaymentOptionsSummaryWorkerCallback.onSuccess, which fills the
            // summary and refreshes the options.
            LevelUpWorkerFragment.startRequest(this.getFragmentManager(), request,
                    new PaymentOptionsSummaryWorkerCallback(request));
        }

        // Runs immediately so that a restored summary shows at once. Without a summary this hides
        // the content until the request completes.
        updateOptions();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The button references are dropped along with the view hierarchy, so no destroyed views
        // are kept past onDestroyView.
        mOptionOneButton = null;
        mOptionTwoButton = null;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the summary lets recreation skip the network request, because onViewCreated
        // requests only when saved state is null.
        outState.putParcelable(KEY_PAYMENT_OPTIONS_SUMMARY, mPaymentOptionsSummary);
        outState.putString(KEY_SELECTED_TYPE, mSelectedPaymentPreferenceType != null ?
                mSelectedPaymentPreferenceType.name() : null);
    }

    /**
     * Updates the enabled state of a button, so the selected button is disabled.
     * 
     * @param button the button to update.
     */
    private void updateButtonEnabled(final Button button) {
        // Each option button's tag is its PaymentPreferenceType (set in setupOptionButton), so an
        // identity comparison disables exactly the selected option. Example: with options
        // [INSTANT_BILLING, PRELOAD] and PRELOAD selected, button1 stays enabled and button2 is
        // disabled.
        button.setEnabled(button.getTag() != mSelectedPaymentPreferenceType);
    }

    /** On-click listener. */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(final View view) {
            // Before the summary loads the options are unknown, so every click is ignored,
            // including the confirm button.
            if (mPaymentOptionsSummary == null) {
                return;
            }

            final int id = view.getId();
            if (android.R.id.button1 == id) {
                // Indexes 0 and 1 match the order in which updateOptions set up button1 and
                // button2.
                mSelectedPaymentPreferenceType = mPaymentOptionsSummary.getOptions().get(0);
                updateViews();
            } else if (android.R.id.button2 == id) {
                mSelectedPaymentPreferenceType = mPaymentOptionsSummary.getOptions().get(1);
                updateViews();
            } else if (android.R.id.button3 == id) {
                // The submission carries the choice only as a preload flag: PRELOAD gives true,
                // and any other selection gives false. The auto-charge flag is false and the third
                // argument is null.
                final boolean isPreload =
                        mSelectedPaymentPreferenceType == PaymentPreferenceType.PRELOAD;

                boolean isAutoCharge = false;

                final PaymentPreferenceRequestFactory paymentPreferenceRequestFactory =
                        new PaymentPreferenceRequestFactory(getActivity(),
                                new AccessTokenCacheRetriever());
                // On success, SubmitPaymentPreferenceWorkerCallback calls
                // onPaymentPreferenceSubmitted on this fragment.
                LevelUpWorkerFragment.startRequest(getFragmentManager(), paymentPreferenceRequestFactory.buildSubmitRequest(
                        new PaymentPreference(isAutoCharge, isPreload, null)),
                        new SubmitPaymentPreferenceWorkerCallback());
            }
        }
    };

    /**
     * Updates the views.
     */
    private void updateViews() {
        // Needs the view to exist, because it uses the option buttons and getView.
        updateButtonEnabled(mOptionOneButton);
        updateButtonEnabled(mOptionTwoButton);

        final TextView descriptionTextView = ViewFinder.findViewById(getView(), android.R.id.text1);

        final String description;
        // The description depends on the selected type. Monthly and preload need the summary for
        // their amounts, instant billing does not, and any other case yields null, which clears
        // the text.
        if (mSelectedPaymentPreferenceType == PaymentPreferenceType.INSTANT_BILLING) {
            description =
                    getString(AppResources.StringIds.levelup_select_payment_preference_instant_billing_description_text);
        } else if (mSelectedPaymentPreferenceType == PaymentPreferenceType.MONTHLY_BILLING
                && mPaymentOptionsSummary != null) {
            // Builds the billing day number followed by the suffix OrdinalSuffixes returns for
            // that same number.
            final String ordinalMonthlyBillingDay =
                    mPaymentOptionsSummary.getMonthlyBillingDay()
                            + OrdinalSuffixes.getSuffix(mPaymentOptionsSummary
                                    .getMonthlyBillingDay());

            final String creditLimit =
                    mPaymentOptionsSummary.getMaxCreditLimitAmount()
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity());

            description = getString(
                    AppResources.StringIds.levelup_select_payment_preference_monthly_billing_description_text_format,
                    creditLimit, ordinalMonthlyBillingDay);
        } else if (mSelectedPaymentPreferenceType == PaymentPreferenceType.PRELOAD
                && mPaymentOptionsSummary != null) {
            final String preloadValue =
                    mPaymentOptionsSummary.getPreloadValueAmount()
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity());

            final String preloadReloadThreshold =
                    mPaymentOptionsSummary.getPreloadReloadThresholdAmount()
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity());

            // The format takes four arguments, with the preload value in both the first and third
            // places, the reload threshold second and the app name last.
            description = getString(
                    AppResources.StringIds.levelup_select_payment_preference_preload_description_text_format,
                    preloadValue, preloadReloadThreshold, preloadValue,
                    getString(AppResources.StringIds.app_name));
        } else {
            description = null;
        }

        descriptionTextView.setText(description);

        final TextView confirmButton = ViewFinder.findViewById(getView(), android.R.id.button3);
        final String confirmText;

        // The confirm label follows the same choice of type as the description. Only the preload
        // label needs the summary, for its amount.
        if (mSelectedPaymentPreferenceType == PaymentPreferenceType.INSTANT_BILLING) {
            confirmText =
                    getString(AppResources.StringIds.levelup_select_payment_preference_instant_billing_submit_button_text);
        } else if (mSelectedPaymentPreferenceType == PaymentPreferenceType.MONTHLY_BILLING) {
            confirmText =
                    getString(AppResources.StringIds.levelup_select_payment_preference_monthly_billing_submit_button_text);
        } else if (mSelectedPaymentPreferenceType == PaymentPreferenceType.PRELOAD
                && mPaymentOptionsSummary != null) {
            final String preloadValue =
                    mPaymentOptionsSummary.getPreloadValueAmount()
                            .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity());

            confirmText =
                    getString(AppResources.StringIds.levelup_select_payment_preference_preload_submit_button_text_format,
                            preloadValue);
        } else {
            confirmText = null;
        }
        confirmButton.setText(confirmText);
    }

    /** Update (and show/hide) the options. */
    private void updateOptions() {
        // A null summary hides the content. With exactly one option, only button1 is set up and
        // button2 keeps whatever state the layout gave it.
        if (null != mPaymentOptionsSummary) {
            final List<PaymentPreferenceType> options = mPaymentOptionsSummary.getOptions();
            final int count = options.size();
            if (count > 0) {
                // setupOptionButton also sets the default selection, so it must run before
                // updateViews reads mSelectedPaymentPreferenceType.
                setupOptionButton(options.get(0), mOptionOneButton);
            }
            if (count > 1) {
                setupOptionButton(options.get(1), mOptionTwoButton);
            }
            updateViews();
            setContentShown(true);
        } else {
            setContentShown(false);
        }
    }

    /**
     * Sets up an option button's appearance and behavior.
     * 
     * @param type the payment type for this option.
     * @param button the button to set up.
     */
    private void setupOptionButton(final PaymentPreferenceType type, final Button button) {
        final String optionText;
        // A type with no label case gets null text, and the button below is then made invisible.
        switch (type) {
            case INSTANT_BILLING:
                optionText =
                        getString(AppResources.StringIds.levelup_select_payment_preference_instant_billing_option_text);
                break;
            case MONTHLY_BILLING:
                optionText =
                        getString(AppResources.StringIds.levelup_select_payment_preference_monthly_billing_option_text);
                break;
            case PRELOAD:
                optionText =
                        getString(AppResources.StringIds.levelup_select_payment_preference_preload_option_text);
                break;
            default:
                optionText = null;
                break;
        }
        button.setTag(type);
        button.setText(optionText);
        // INVISIBLE rather than GONE keeps the button's place in the layout.
        button.setVisibility(optionText != null ? View.VISIBLE : View.INVISIBLE);

        // Set the first one as the default selection.
        if (mSelectedPaymentPreferenceType == null) {
            // Option 0 is set up first and this only fills a null selection, so the first option
            // becomes the default. A type restored from saved state or the arguments is kept as it
            // is.
            mSelectedPaymentPreferenceType = type;
        }
    }
}
