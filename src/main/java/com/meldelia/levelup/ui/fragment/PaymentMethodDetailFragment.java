/*
 * Shows the user's current payment method on a detail screen. When the view is created, the
 * fragment hides its content, finds its views and starts a loader. Each result the loader
 * delivers, null included, goes to onLoadFinished. That method clears the previous contents, picks
 * a branch by the concrete payment method subclass, sets the header image and card texts, and adds
 * label/value rows to the items container before showing the content. The helpers that add rows
 * read mPaymentMethod, so that field must be set before any branch runs. On each resume a network
 * request is started through the worker fragment.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.paymentmethod.AbstractPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.ApplePayCardPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.CarrierAccountPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.CreditCardPaymentMethod;
import com.meldelia.levelup.core.model.paymentmethod.DebitCardPaymentMethod;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.DeletePaymentMethodRequestFactory;
import com.meldelia.levelup.core.storage.provider.PaymentMethodsColumns;
import com.meldelia.levelup.ui.R;
import com.meldelia.levelup.ui.activity.SelectPaymentPreferenceActivity;
import com.meldelia.levelup.ui.loader.PaymentMethodLoader;
import com.meldelia.levelup.ui.callback.PaymentMethodRefreshCallback;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.OrdinalSuffixes;

/**
 * Fragment to display the details of the current payment method.
 */
public final class PaymentMethodDetailFragment extends AbstractContentFragment {

    /**
     * A {@link PaymentMethodLoader} initialization callback.
     */
    private final class PaymentMethodLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<AbstractPaymentMethod> {
        @Override
        public Loader<AbstractPaymentMethod> onCreateLoader(final int id,
                final Bundle args) {
            // The loader id and args are ignored, so every loader this fragment creates is the
            // same kind, tied to the host activity.
            return new PaymentMethodLoader(getActivity());
        }

        @Override
        public void onLoadFinished(final Loader<AbstractPaymentMethod> loader,
                final AbstractPaymentMethod data) {
            // This must be assigned first because addPreferenceDetails and the preference button's
            // click listener read the field rather than the data argument.
            mPaymentMethod = data;

            // Clear the existing view contents.
            mCardLast4Text.setText(null);
            // Tags are reset along with the text so a value left by an earlier result, such as a
            // card colour resource, does not survive a result that never sets it, like Apple Pay
            // or none.
            mCardLast4Text.setTag(null);
            mCardTypeText.setText(null);
            mCardTypeText.setTag(null);
            mNoneText.setVisibility(View.GONE);
            // Removing every row matters because the loader can deliver more than once; without
            // this, each reload would stack a second set of rows under the first.
            mItemsContainer.removeAllViews();

            // The instanceof chain is checked in order and exactly one branch runs. Null, and any
            // subclass not listed here, falls through to the final else.
            if (mPaymentMethod instanceof ApplePayCardPaymentMethod) {
                final ApplePayCardPaymentMethod applePayCardPaymentMethod =
                        (ApplePayCardPaymentMethod) mPaymentMethod;
                final int imageRes = R.drawable.levelup_payment_method_apple_pay;
                mHeaderImage.setImageResource(imageRes);
                // The drawable resource id is also stored as the view's tag, so the chosen image
                // can be read back from the view. Every branch sets both the image and the tag,
                // which is why the header is not cleared above.
                mHeaderImage.setTag(imageRes);

                addPaymentMethodItem(applePayCardPaymentMethod.getDescription());

                final String cardType =
                        applePayCardPaymentMethod.getMetadata().getIssuer();
                // Rows appear in the order they are added: description, then card type, then
                // preference rows.
                final View cardTypeItem = addDetailItem();
                ((TextView) ViewFinder.findViewById(cardTypeItem, android.R.id.text1))
                        .setText(R.string.levelup_payment_method_label_card_type);
                ((TextView) ViewFinder.findViewById(cardTypeItem, android.R.id.text2))
                        .setText(cardType);
                // The card-type and last-4 text views stay blank in this branch because they were
                // cleared above and are not set here.
                addPreferenceDetails();
            } else if (mPaymentMethod instanceof CarrierAccountPaymentMethod) {
                final CarrierAccountPaymentMethod carrierAccountPaymentMethod =
                        (CarrierAccountPaymentMethod) mPaymentMethod;
                final int imageRes = R.drawable.levelup_payment_method_sprint;
                mHeaderImage.setImageResource(imageRes);
                mHeaderImage.setTag(imageRes);

                addPaymentMethodItem(carrierAccountPaymentMethod.getDescription());
                // Preference rows are added before the summary, so the summary is always the last
                // row for a carrier account.
                addPreferenceDetails();

                addSummaryItem(getString(R.string.levelup_payment_method_summary_carrier_account));
            } else if (mPaymentMethod instanceof CreditCardPaymentMethod) {
                final CreditCardPaymentMethod creditCardPaymentMethod =
                        (CreditCardPaymentMethod) mPaymentMethod;
                final CreditCardPaymentMethod.Metadata metadata =
                        creditCardPaymentMethod.getMetadata();

                final String issuer = metadata.getIssuer();
                // The issuer decides both the header drawable and the text colour; an issuer
                // outside the four known names gets the "none" drawable but still shows the card
                // texts.
                final int imageRes = getCardImageResource(issuer);
                mHeaderImage.setImageResource(imageRes);
                mHeaderImage.setTag(imageRes);

                final int resourceId = getCardTextColorResource(issuer);
                // The colour resource is resolved to a colour value here, while the resource id
                // itself is what gets stored as the tag on both text views below.
                final int textColor = android.support.v4.content.ContextCompat.getColor(getActivity(), resourceId);

                mCardTypeText.setTag(resourceId);
                mCardTypeText.setTextColor(textColor);
                mCardTypeText.setText(R.string.levelup_payment_method_credit);

                mCardLast4Text.setTag(resourceId);
                mCardLast4Text.setTextColor(textColor);
                // The last four digits are inserted into a format string; the exact layout of the
                // result depends on that string resource.
                mCardLast4Text.setText(getString(R.string.levelup_payment_method_last_4_format,
                        metadata.getLast4()));

                addPaymentMethodItem(creditCardPaymentMethod.getDescription());
                // Credit and debit cards differ only in the card-type string and the metadata
                // class; the order is description, expiration, then preference rows.
                addExpirationItem(metadata.getExpirationMonth(), metadata.getExpirationYear());
                addPreferenceDetails();
            } else if (mPaymentMethod instanceof DebitCardPaymentMethod) {
                final DebitCardPaymentMethod debitCardPaymentMethod =
                        (DebitCardPaymentMethod) mPaymentMethod;
                final DebitCardPaymentMethod.Metadata metadata =
                        debitCardPaymentMethod.getMetadata();

                final String issuer = metadata.getIssuer();
                final int imageRes = getCardImageResource(issuer);
                mHeaderImage.setImageResource(imageRes);
                mHeaderImage.setTag(imageRes);

                final int resourceId = getCardTextColorResource(issuer);
                final int textColor = android.support.v4.content.ContextCompat.getColor(getActivity(), resourceId);

                mCardTypeText.setTag(resourceId);
                mCardTypeText.setTextColor(textColor);
                mCardTypeText.setText(R.string.levelup_payment_method_debit);

                mCardLast4Text.setTag(resourceId);
                mCardLast4Text.setTextColor(textColor);
                mCardLast4Text.setText(getString(R.string.levelup_payment_method_last_4_format,
                        metadata.getLast4()));

                addPaymentMethodItem(debitCardPaymentMethod.getDescription());
                addExpirationItem(metadata.getExpirationMonth(), metadata.getExpirationYear());
                addPreferenceDetails();
            } else {
                // This branch covers both a null result and an unrecognized non-null payment
                // method; only the first makes addPreferenceDetails add nothing.
                final int imageRes = R.drawable.levelup_payment_method_none;
                mHeaderImage.setImageResource(imageRes);
                mHeaderImage.setTag(imageRes);

                mNoneText.setVisibility(View.VISIBLE);
                addPaymentMethodItem(getString(R.string.levelup_payment_method_none));
                // When mPaymentMethod is null this call adds no rows, so the screen shows just the
                // "none" description row and the summary.
                addPreferenceDetails();
                addSummaryItem(getString(R.string.levelup_payment_method_summary_none));
            }

            // The preference button appears only when a payment method is loaded and the boolean
            // resource enables preference selection; otherwise it is hidden.
            if (null != mPaymentMethod) {
                mSelectPreferenceButton.setVisibility(getResources().getBoolean(
                        R.bool.levelup_enable_payment_preference_selection) ? View.VISIBLE
                        : View.GONE);
            } else {
                mSelectPreferenceButton.setVisibility(View.GONE);
            }

            // This undoes the setContentShown(false) in onViewCreated; the content stays hidden
            // until the first load finishes.
            setContentShown(true);
        }

        @Override
        public void onLoaderReset(final Loader<AbstractPaymentMethod> loader) {
            // Unused.
        }
    }

    /**
     * Text view for the card's last four digits.
     */
    private TextView mCardLast4Text;

    /**
     * Text view for the card type indicator.
     */
    private TextView mCardTypeText;

    /**
     * The detail view header image.
     */
    private ImageView mHeaderImage;

    /**
     * The container that holds all of the detail items.
     */
    private ViewGroup mItemsContainer;

    /**
     * The payment method being shown.
     */
    private AbstractPaymentMethod mPaymentMethod;

    /**
     * Text shown when there is no payment method.
     */
    private TextView mNoneText;

    /**
     * Button to select a payment type.
     */
    private Button mSelectPaymentTypeButton;

    /**
     * Button to select a payment preference.
     */
    private Button mSelectPreferenceButton;

    /**
     * The ID of the payment method loader.
     */
    private static final int paymentMethodLoaderId = IdGenerator.generateId();

    /**
     * The layout is inflated without attaching to the container, as the fragment framework adds
     * the returned view itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.levelup_fragment_payment_method_detail, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Content is hidden until onLoadFinished runs, so the blank or stale views are never
        // shown.
        setContentShown(false);

        mCardLast4Text = ViewFinder.findViewById(view,
                R.id.levelup_payment_method_detail_card_last_4_text);
        mCardTypeText = ViewFinder.findViewById(view,
                R.id.levelup_payment_method_detail_card_type_text);
        mHeaderImage = ViewFinder.findViewById(view,
                R.id.levelup_payment_method_detail_header_image);
        mItemsContainer = ViewFinder.findViewById(view, R.id.levelup_payment_method_detail_items);
        mNoneText = ViewFinder.findViewById(view, R.id.levelup_payment_method_detail_none_text);

        // The payment type button always opens the selection screen, whatever payment method is
        // loaded.
        mSelectPaymentTypeButton = ViewFinder.findViewById(view, android.R.id.button1);
        mSelectPaymentTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The target activity is looked up from a string resource by ActivityIntents
                // rather than named as a class here.
                final Intent activityIntent = ActivityIntents.getActivityIntent(getActivity(),
                        R.string.levelup_activity_select_payment_type);
                startActivity(activityIntent);
            }
        });

        mSelectPreferenceButton = ViewFinder.findViewById(view, android.R.id.button2);
        mSelectPreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent activityIntent = ActivityIntents.getActivityIntent(getActivity(),
                        R.string.levelup_activity_select_payment_preference);

                // Before the first load finishes, or when there is no payment method, a null
                // preference is put into the intent extra.
                SelectPaymentPreferenceActivity.putPaymentPreferenceExtra(activityIntent,
                        mPaymentMethod != null ? mPaymentMethod.getPaymentPreferenceType() : null);
                startActivity(activityIntent);
            }
        });

        // The id is static and generated once per class load, so after a configuration change
        // initLoader reconnects to the existing loader and delivers its last result to the new
        // callbacks instead of creating a new one.
        getLoaderManager().initLoader(paymentMethodLoaderId, null, new PaymentMethodLoaderCallbacks());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the payment method from the server.
        final DeletePaymentMethodRequestFactory deletePaymentMethodRequestFactory =
                new DeletePaymentMethodRequestFactory(getActivity(), new AccessTokenCacheRetriever());
        final AbstractRequest deletePaymentMethodRequest =
                deletePaymentMethodRequestFactory.buildRequest();

        final PaymentMethodRefreshCallback callback =
                new PaymentMethodRefreshCallback(deletePaymentMethodRequest, true);

        // The request, its callback and the payment methods content URI are handed to
        // LevelUpWorkerFragment through the fragment manager; the last two arguments are passed as
        // null. This runs on every resume, not just the first.
        LevelUpWorkerFragment.startRequest(getFragmentManager(), deletePaymentMethodRequest, callback,
                PaymentMethodsColumns.getContentUri(getActivity()), null, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The view references are dropped once the view hierarchy is gone, so the fragment does
        // not keep the destroyed views alive; they are found again in onViewCreated.
        mCardLast4Text = null;
        mCardTypeText = null;
        mHeaderImage = null;
        mItemsContainer = null;
        mNoneText = null;
        mSelectPaymentTypeButton = null;
        mSelectPreferenceButton = null;
    }

    /**
     * Get the card image resource based on the issuer.
     *
     * @param issuer the issuer
     * @return the resource to show
     */
    private static int getCardImageResource(final String issuer) {
        // The result is assigned exactly once on every path, which lets the local be final.
        final int imageRes;
        // A switch on a String uses equals, so matching is exact and case-sensitive, and issuer
        // must not be null, as a null String in a switch throws NullPointerException. For example,
        // "VISA" does not match "Visa" and gets the none drawable.
        switch (issuer) {
            case "American Express":
                imageRes = R.drawable.levelup_payment_method_american_express;
                break;
            case "Discover":
                imageRes = R.drawable.levelup_payment_method_discover;
                break;
            case "MasterCard":
                imageRes = R.drawable.levelup_payment_method_mastercard;
                break;
            case "Visa":
                imageRes = R.drawable.levelup_payment_method_visa;
                break;
            // Any issuer not listed here, including an empty string, gets the "none" image.
            default:
                imageRes = R.drawable.levelup_payment_method_none;
        }
        return imageRes;
    }

    /**
     * Get the card text color based on the issuer.
     *
     * @param issuer the issuer
     * @return the text color resource
     */
    private static int getCardTextColorResource(final String issuer) {
        final int textColorRes;
        // Only "Discover" gets the dark text colour; every other issuer, recognized or not, gets
        // the light one. This matches the header drawable chosen for the same issuer.
        switch (issuer) {
            case "Discover":
                textColorRes = R.color.levelup_payment_method_header_image_card_text_dark;
                break;
            default:
                textColorRes = R.color.levelup_payment_method_header_image_card_text_light;
        }
        return textColorRes;
    }

    /**
     * Add a detail item to the detail {@link #mItemsContainer}.
     *
     * @return the child view added to the hierarchy
     */
    private View addDetailItem() {
        // The row is inflated against the container with attachToRoot false so it gets that
        // container's layout params, then it is added explicitly; the caller fills in text1 and
        // text2 on the returned view.
        final View childView = getActivity().getLayoutInflater().inflate(
                R.layout.levelup_fragment_payment_method_detail_item, mItemsContainer, false);
        // Rows are appended, so their display order is the order of the calls.
        mItemsContainer.addView(childView);
        return childView;
    }

    /**
     * Add a summary item to the detail {@link #mItemsContainer}.
     *
     * @param summary the summary to add
     */
    private void addSummaryItem(final String summary) {
        final View childView = getActivity().getLayoutInflater().inflate(
            R.layout.levelup_fragment_payment_method_detail_summary_item, mItemsContainer, false);

        // The row is attached before its text is set. The order does not change the result, since
        // the text view is found within the child itself.
        mItemsContainer.addView(childView);
        final TextView textView = ViewFinder.findViewById(childView, android.R.id.summary);
        textView.setText(summary);
    }

    /**
     * Add a detail item showing the description of the payment method.
     *
     * @param description the payment type description
     */
    private void addPaymentMethodItem(final String description) {
        // Show the payment type description.
        final View paymentTypeItem = addDetailItem();
        ((TextView) ViewFinder.findViewById(paymentTypeItem, android.R.id.text1))
                .setText(R.string.levelup_payment_method_label_payment_method);
        ((TextView) ViewFinder.findViewById(paymentTypeItem, android.R.id.text2))
                .setText(description);
    }

    /**
     * Add a detail item showing the expiration date, with a two-digit year.
     *
     * @param expirationMonth the expiration month
     * @param expirationYear the expiration year
     */
    private void addExpirationItem(final int expirationMonth, final int expirationYear) {
        // The row is added, then its label and value are set. The year is reduced to its last two
        // digits before formatting, while the month is passed unchanged. For example, month 3 and
        // year 2027 give the format arguments 3 and 27; for year 2005 the argument is 5, and any
        // zero padding depends on the format string.
        final View expirationItem = addDetailItem();
        ((TextView) ViewFinder.findViewById(expirationItem, android.R.id.text1))
                .setText(R.string.levelup_payment_method_label_expiration_date);
        ((TextView) ViewFinder.findViewById(expirationItem, android.R.id.text2))
                .setText(getString(R.string.levelup_payment_method_expiration_date_format,
                        expirationMonth, (expirationYear % 100)));
    }


    /**
     * Show details based upon the payment preference type of the payment method.
     */
    private void addPreferenceDetails() {
        // With no payment method loaded, no preference rows are added at all.
        if (null != mPaymentMethod) {
            // Only PRELOAD and MONTHLY_BILLING add rows; every other preference type adds nothing.
            switch (mPaymentMethod.getPaymentPreferenceType()) {
                case PRELOAD:
                    final MonetaryValue preloadAmount = mPaymentMethod.getPreloadValueAmount();
                    // Each preload row is added only when its amount is present, so a method can
                    // show zero, one or both rows, with the amount row always first.
                    if (null != preloadAmount) {
                        final View preloadAmountItem = addDetailItem();
                        ((TextView) ViewFinder.findViewById(preloadAmountItem, android.R.id.text1))
                                .setText(R.string.levelup_payment_method_label_preload_amount);
                        ((TextView) ViewFinder.findViewById(preloadAmountItem, android.R.id.text2))
                                .setText(preloadAmount
                                        .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()));
                    }

                    // The threshold row is independent of the amount row above; it appears even
                    // when there is no preload amount.
                    final MonetaryValue preloadThresholdAmount =
                            mPaymentMethod.getPreloadReloadThresholdAmount();
                    if (null != preloadThresholdAmount) {
                        final View preloadThresholdAmountItem = addDetailItem();
                        ((TextView) ViewFinder
                                .findViewById(preloadThresholdAmountItem, android.R.id.text1))
                                .setText(
                                        R.string.levelup_payment_method_label_preload_reload_threshold);
                        ((TextView) ViewFinder
                                .findViewById(preloadThresholdAmountItem, android.R.id.text2))
                                .setText(preloadThresholdAmount
                                        .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()));
                    }
                    break;
                case MONTHLY_BILLING:
                    final Integer monthlyBillingDay =
                            mPaymentMethod.getMonthlyBillingDay();
                    // The billing day is a boxed Integer, and a missing day skips its row instead
                    // of failing on unboxing.
                    if (null != monthlyBillingDay) {
                        final View billingDayItem = addDetailItem();
                        ((TextView) ViewFinder.findViewById(billingDayItem, android.R.id.text1))
                                .setText(R.string.levelup_payment_method_label_monthly_billing_date);
                        ((TextView) ViewFinder.findViewById(billingDayItem, android.R.id.text2))
                                .setText(getString(
                                        R.string.levelup_payment_method_monthly_billing_date_format,
                                        monthlyBillingDay, OrdinalSuffixes
                                                .getSuffix(monthlyBillingDay)));
                    }

                    // The limit row is added after the billing-day row and, like it, only when the
                    // value is present.
                    final MonetaryValue monthlyLimitAmount =
                            mPaymentMethod.getMonthlyTransactionLimitAmount();
                    if (null != monthlyLimitAmount) {
                        final View monthlyLimitItem = addDetailItem();
                        ((TextView) ViewFinder.findViewById(monthlyLimitItem, android.R.id.text1))
                                .setText(R.string.levelup_payment_method_label_monthly_transaction_limit);
                        ((TextView) ViewFinder.findViewById(monthlyLimitItem, android.R.id.text2))
                                .setText(monthlyLimitAmount
                                        .getFormattedCentStrippedAmountWithCurrencySymbol(getActivity()));
                    }
                    break;
                // Other preference types add no rows, so only the description and any
                // branch-specific rows remain.
                default:
                    break;
            }
        }
    }

}
