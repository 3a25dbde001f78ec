package com.meldelia.levelup.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.Interstitial;
import com.meldelia.levelup.core.model.Loyalty;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.Order;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.request.factory.LocationRequest;
import com.meldelia.levelup.core.net.request.factory.MerchantRequest;
import com.meldelia.levelup.core.storage.provider.LoyaltiesColumns;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.DateUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.activity.InterstitialActivity;
import com.meldelia.levelup.ui.callback.LoyaltyRefreshCallback;
import com.meldelia.levelup.ui.fragment.interstitial.InterstitialFragmentFactory;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.loader.OrderLoader;
import com.meldelia.levelup.ui.loader.LoyaltyCallbacks;
import com.meldelia.levelup.ui.loader.LoyaltyLoaderCallbacks;
import com.meldelia.levelup.ui.util.ActivityIntents;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.TextResolver;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.LoyaltySectionView;
import com.meldelia.levelup.ui.view.WebImageViewWithOverlay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Displays a receipt for an order.
 */
public abstract class AbstractReceiptFragment extends AbstractContentFragment implements LoyaltyCallbacks {

    /** Loader ID for the receipts. */
    static final int receiptLoaderId = IdGenerator.generateId();

    /** Loader id for merchant and loyalty information. */
    private static final int merchantLoaderId = IdGenerator.generateId();

    /** Receipt Fragment Bundle Key: The uuid of the order, as a String. */
    private static final String orderUuidKey = ExtraKeys.getExtraKey(AbstractReceiptFragment.class, "mOrderUuid"); //$NON-NLS-1$

    /** Receipt Fragment Bundle Key: Whether or not an interstitial is required still. */
    private static final String interstitialRequiredKey = ExtraKeys.getExtraKey(AbstractReceiptFragment.class,
            "interstitialRequired"); //$NON-NLS-1$

    /**
     * Key for the interstitial.
     */
    static final String interstitialKey = ExtraKeys.getExtraKey(AbstractReceiptFragment.class, "mInterstitial"); //$NON-NLS-1$

    /**
     * Key indicating whether the interstitial has already been shown.
     */
    static final String interstitialAlreadyShownKey = ExtraKeys.getExtraKey(AbstractReceiptFragment.class,
            "mInterstitialAlreadyShown"); //$NON-NLS-1$

    /**
     * Image loader.
     */
    private ImageLoader mImageLoader;

    /**
     * The GUID for the order.
     */
    protected String orderUuid;

    /**
     * Whether the interstitial has already been shown, so that it is not shown again when the fragment is restored.
     */
    boolean interstitialShown;

    /** The interstitial for the order, if exists. */
    Interstitial interstitial;

    @Override
    public final void onAttach(final Context activity) {
        super.onAttach(activity);
        // The arguments bundle may be null. In that case the UUID stays null and the check below
        // throws.
        final Bundle extras = getArguments();
        String orderUuidExtra = null;
        if (null != extras) {
            orderUuidExtra = extras.getString(orderUuidKey);
        }
        if (orderUuidExtra == null) {
            // A missing bundle or UUID fails here, at attach time, rather than later in the order
            // loader.
            throw new IllegalArgumentException("setArguments(android.os.Bundle, String, boolean) must be called."); //$NON-NLS-1$
        }
        orderUuid = orderUuidExtra;

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When an interstitial is required, the order loader is started from setInterstitial
        // instead. The receipt then waits for the interstitial.
        if (!isInterstitialRequired()) {
            initOrderLoader();
        }

        // nonNull fails if getActivity() returns null at this point.
        mImageLoader = ImageLoaderFactory.getImageLoader(ArgumentUtils.checkNotNull(getActivity()));
    }

    /**
     * Initializes the order loader.
     */
    private void initOrderLoader() {
        getLoaderManager().initLoader(receiptLoaderId, null, new OrderLoaderCallbacks());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_receipt, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setContentShown(false);

        // interstitialShown is restored before setInterstitial runs, so a recreated fragment does
        // not open the interstitial a second time.
        if (null != savedInstanceState) {
            interstitialShown = savedInstanceState.getBoolean(interstitialAlreadyShownKey);
            // This runs even with a restored null interstitial. It then starts the order loader
            // when required and hides the button.
            setInterstitial((Interstitial) savedInstanceState.getParcelable(interstitialKey));
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are saved so the button and the shown-once flag survive recreation.
        outState.putParcelable(interstitialKey, interstitial);
        outState.putBoolean(interstitialAlreadyShownKey, interstitialShown);
    }

    /**
     * Put receipt arguments into {@code arguments}.
     * 
     * @param arguments the bundle to add args to.
     * @param orderUuid the GUID for the order this Fragment is for.
     * @param interstitialRequired whether the interstitial is required and should be shown.
     */
    public final void putReceiptArguments(final Bundle arguments, final String orderUuid,
            final boolean interstitialRequired) {
        // The keys written below go into the same Bundle object that was just handed to
        // setArguments.
        super.setArguments(arguments);

        // onAttach(Context) and the order loader read the UUID back. isInterstitialRequired reads
        // the flag, with a missing key counting as false.
        arguments.putString(orderUuidKey, orderUuid);
        arguments.putBoolean(interstitialRequiredKey, interstitialRequired);
    }

    /**
     * Sets the interstitial on this fragment, and stores it to be shown when necessary.
     * 
     * @param newInterstitial the interstitial
     */
    public final void setInterstitial(final Interstitial newInterstitial) {
        // Unused argument array.
        (new Object[1])[0] = newInterstitial;
        interstitial = newInterstitial;
        // Every call with a required interstitial calls initOrderLoader again. That includes the
        // button click, which calls setInterstitial(null).
        if (isInterstitialRequired()) {
            initOrderLoader();
        }
        // getView() must be non-null here. This runs from onViewCreated after its super call and
        // from the button click.
        final Button button = (Button) getView().findViewById(IdResources.levelup_receipt_interstitial_button);

        // The button shows only for a non-null interstitial that InterstitialFragmentFactory
        // supports. Otherwise it is hidden at the end.
        final boolean showButton = (null != newInterstitial)
                && InterstitialFragmentFactory.isSupported(getActivity(), newInterstitial);

        if (showButton) {
            // If the interstitial is required, and we have not yet shown the
            // interstitial, then show it once.
            if ((null != interstitial) && isInterstitialRequired() && !interstitialShown) {
                showInterstitial(newInterstitial);
            }

            button.setText(TextResolver.resolve(
                    getActivity(),
                    new int[] { StringIds.levelup_callout_generic_interstitial,
                            StringIds.levelup_receipt_interstitial_button_callout }, newInterstitial
                            .getCalloutText()));

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Clearing the interstitial afterwards hides the button, so a second tap
                    // cannot open it again.
                    showInterstitial(newInterstitial);
                    setInterstitial(null);
                }
            });
        }

        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the interstitial and marks it as shown so we don't show it again when the fragment is restored.
     * 
     * @param newInterstitial the interstitial to show.
     */
    private void showInterstitial(final Interstitial newInterstitial) {
        // The flag is set before the activity starts. Any state saved as this fragment leaves the
        // screen then already records it as shown.
        interstitialShown = true;
        final Activity activity = getActivity();
        final Intent intent = ActivityIntents.getActivityIntent(
                activity, StringIds.levelup_activity_interstitial);
        InterstitialActivity.putInterstitialExtras(intent, newInterstitial, orderUuid);
        activity.startActivity(intent);
    }

    /**
     * Returns whether the interstitial should be shown when it is available for the first time.
     * 
     * @return {@code true} if the interstitial should be shown, {@code false} otherwise.
     */
    private boolean isInterstitialRequired() {

        // A missing key reads as false. A null arguments bundle was already rejected in
        // onAttach(Context).
        return getArguments().getBoolean(interstitialRequiredKey);
    }

    @Override
    public final void onLoyaltyLoaded(final Loyalty loyalty) {
        ((LoyaltySectionView) ViewFinder.findViewById(getView(), IdResources.levelup_receipt_loyalty_section)).setLoyaltyData(loyalty);
        setContentShown(true);
    }

    /**
     * Loader callbacks.
     */
    final class OrderLoaderCallbacks implements LoaderManager.LoaderCallbacks<Order> {
        @Override
        public Loader<Order> onCreateLoader(final int id, final Bundle args) {
            // The UUID is read from the arguments again rather than from orderUuid. Both come from
            // the same key.
            final String uuid = getArguments().getString(orderUuidKey);
            // The selection is "uuid = ?", with the UUID as its single bound argument.
            return new OrderLoader(ArgumentUtils.checkNotNull(getActivity()), String.format(Locale.US, "%s = ?", "uuid"), //$NON-NLS-1$ //$NON-NLS-2$
                    new String[] { uuid });
        }

        @Override
        public void onLoadFinished(final Loader<Order> loader, final Order result) {
            final Order order = result;

            // Results that arrive while the activity is finishing are dropped without touching any
            // views.
            if (getActivity().isFinishing()) {
                return;
            }

            // A null order (no matching row) leaves the layout untouched and skips the setLoading
            // call at the end.
            if (null == order) {
                return;
            }

            final View v = getView();

            // Overlay text and date
            final WebImageViewWithOverlay overlay = (WebImageViewWithOverlay) v
                    .findViewById(IdResources.levelup_receipt_webimageview);
            overlay.setOverlayTitle(ArgumentUtils.checkNotNull(order.getMerchantName()));
            try {
                // The date is parsed in the default time zone and formatted with a resource
                // pattern in the default locale. A parse failure only leaves the date text unset.
                final Date date = DateUtils.parseDate(
                        order.getCreatedAt(), ArgumentUtils.checkNotNull(TimeZone.getDefault()));
                final SimpleDateFormat sdf = new SimpleDateFormat(getString(StringIds.levelup_receipt_date_format),
                        Locale.getDefault());
                overlay.setOverlayText2(ArgumentUtils.checkNotNull(sdf.format(date)));
            } catch (final ParseException e) {
                // we'll just not set this date...
            }

            final MonetaryValue displayBalanceAmount;
            // A missing display balance counts as zero. That hides both charge rows and switches
            // the credit caption to the paid-by-credit text.
            if (null != order.getDisplayBalanceAmount()) {
                displayBalanceAmount = order.getDisplayBalanceAmount();
            } else {
                displayBalanceAmount = new MonetaryValue(0L);
            }

            // A null requested spend leaves the transaction amount view as laid out.
            final MonetaryValue requestedSpendAmount = order.getRequestedSpendAmount();
            if (null != requestedSpendAmount) {
                ((TextView) v.findViewById(IdResources.levelup_receipt_transaction_amount)).setText(requestedSpendAmount
                        .getFormattedAmountWithCurrencySymbol(ArgumentUtils.checkNotNull(getActivity())));
            }

            final MonetaryValue tipAmount = order.getTipAmount();
            // A zero tip is treated like no tip: the row and divider are hidden.
            if ((null != tipAmount) && (0 != tipAmount.getAmount())) {
                ((TextView) v.findViewById(IdResources.levelup_receipt_tip_amount))
                        .setText(tipAmount.getFormattedAmountWithCurrencySymbol(ArgumentUtils.checkNotNull(getActivity())));
            } else {
                ViewFinder.findViewById(v, IdResources.levelup_receipt_tip_row).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_tip_divider).setVisibility(View.GONE);
            }

            ((TextView) v.findViewById(IdResources.levelup_receipt_total_spent)).setText(displayBalanceAmount
                    .getFormattedAmountWithCurrencySymbol(ArgumentUtils.checkNotNull(getActivity())));

            // A set bundle-closed time means "charged to card". Otherwise the order shows as
            // charged later.
            final boolean bundleClosed = null != order.getBundleClosedAt();
            final boolean isLoyaltyOnlyOrder = order.isLoyaltyOnlyOrder();

            // Hide either the charged-to-card or the charged-later-to-card row based on bundle status.
            if ((0 != displayBalanceAmount.getAmount()) && !isLoyaltyOnlyOrder) {
                // If the bundle has been closed, the order is 'charged to card'. If the bundle has not yet been
                // closed, the order will be charged later.
                if (bundleClosed) {
                    // This is the same total shown in total_spent, inserted into the
                    // charged-to-card format.
                    final String totalFormatted = displayBalanceAmount.getFormattedAmountWithCurrencySymbol(ArgumentUtils
                            .checkNotNull(getActivity()));

                    ((TextView) ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_to_card)).setText(getActivity()
                            .getString(StringIds.levelup_receipt_charged_to_card_format, totalFormatted));

                    // Hide the charged-later-to-card divider and row
                    ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_later_to_card_divider).setVisibility(View.GONE);
                    ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_later_to_card_row).setVisibility(View.GONE);

                } else {
                    // Hide the charged-to-card divider and row
                    ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_to_card_divider).setVisibility(View.GONE);
                    ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_to_card_row).setVisibility(View.GONE);

                }
            } else {
                // Hide the charged-to-card row, divider, charged-later-to-card row and divider
                ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_to_card_row).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_to_card_divider).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_later_to_card_row).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_charged_later_to_card_divider).setVisibility(View.GONE);
            }

            // Hide credit applied, credit used, credit used divider if there is no credit applied.
            final MonetaryValue creditAppliedAmount = order.getCreditAppliedAmount();
            // A zero or missing credit hides four views: the credit used and credit applied rows
            // and their dividers.
            if ((null != creditAppliedAmount) && (0 != creditAppliedAmount.getAmount())) {
                final TextView creditApplied = (TextView) v.findViewById(IdResources.levelup_receipt_credit_applied);

                final String creditPrefix = getActivity().getString(StringIds.levelup_credit_prefix);
                final String creditAppliedFormatted = creditAppliedAmount.getFormattedAmountWithCurrencySymbol(ArgumentUtils
                        .checkNotNull(getActivity()));
                creditApplied.setText(creditPrefix + " " + creditAppliedFormatted); //$NON-NLS-1$

                // Set the credit used (or credit paid) text.
                final TextView creditUsed = (TextView) ViewFinder.findViewById(v,
                        IdResources.levelup_receipt_credit_used_caption);

                // If there was no amount charged, the credit paid for the order.
                if (0 == displayBalanceAmount.getAmount()) {
                    // With a zero balance the credit covered the whole order. The caption then
                    // names the app instead of an amount.
                    creditUsed.setText(getActivity().getString(
                            StringIds.levelup_receipt_levelup_credit_paid_format, getActivity().getString(StringIds.app_name)));
                } else {
                    creditUsed.setText(getActivity().getString(StringIds.levelup_receipt_credit_used_format, creditAppliedFormatted));
                }
            } else {
                // 'Used Credit' row
                ViewFinder.findViewById(v, IdResources.levelup_receipt_credit_used_divider).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_credit_used_row).setVisibility(View.GONE);

                // 'Credit Applied' row.
                ViewFinder.findViewById(v, IdResources.levelup_receipt_credit_applied_row).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_credit_applied_divider).setVisibility(View.GONE);
            }

            final MonetaryValue creditEarnedAmount = order.getCreditEarnedAmount();

            // Show the credit earned box when credit is earned.
            if ((null != creditEarnedAmount) && (0 != creditEarnedAmount.getAmount())) {
                final String formattedCreditEarned = creditEarnedAmount
                        .getFormattedAmountWithCurrencySymbol(ArgumentUtils.checkNotNull(getActivity()));

                // Use the merchant name to personalize the message. If not available, use the app name.
                final String merchantName;
                //noinspection ConstantConditions
                if (null != order.getMerchantName()) {
                    merchantName = order.getMerchantName();
                } else {
                    merchantName = getActivity().getString(StringIds.app_name);
                }

                final TextView loyaltyEarnedCaption = (TextView) ViewFinder.findViewById(v,
                        IdResources.levelup_receipt_loyalty_earned_caption);
                final String loyaltyFormat = getActivity().getString(StringIds.levelup_receipt_loyalty_earned_format);
                // The format receives the earned amount first and the merchant name second, so the
                // string resource must use them in that order.
                final String loyaltyEarned = String.format(loyaltyFormat, formattedCreditEarned, merchantName);
                loyaltyEarnedCaption.setText(loyaltyEarned);

                // Show 'Loyalty Earned' row and divider.
                ViewFinder.findViewById(v, IdResources.levelup_receipt_loyalty_earned_row).setVisibility(View.VISIBLE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_loyalty_earned_divider).setVisibility(View.VISIBLE);

            } else {
                // Hide 'Loyalty Earned' row and divider.
                ViewFinder.findViewById(v, IdResources.levelup_receipt_loyalty_earned_row).setVisibility(View.GONE);
                ViewFinder.findViewById(v, IdResources.levelup_receipt_loyalty_earned_divider).setVisibility(View.GONE);
            }

            final TextView refunded = (TextView) v.findViewById(IdResources.levelup_receipt_refunded);

            // The refund line shows the display balance amount, not the requested spend.
            if (null != order.getRefundedAt()) {
                refunded.setVisibility(View.VISIBLE);
                final String total = displayBalanceAmount.getFormattedAmountWithCurrencySymbol(ArgumentUtils
                        .checkNotNull(getActivity()));
                refunded.setText(getActivity().getString(StringIds.levelup_receipt_refunded, total));
            } else {
                refunded.setVisibility(View.GONE);
            }

            final Context context = ArgumentUtils.checkNotNull(getActivity());

            // attempt to set/show contribution
            if (null != order) {
                final MonetaryValue contributionAmount = order.getContributionAmount();
                // Only a strictly positive contribution is shown. Zero or negative amounts hide
                // the container and divider.
                final boolean hasContribution = (null != contributionAmount) && (0 < contributionAmount.getAmount());
                if (hasContribution) {
                    ((TextView) v.findViewById(IdResources.levelup_receipt_contribution)).setText
                            (contributionAmount.getFormattedAmountWithCurrencySymbol(context));
                }
                v.findViewById(IdResources.levelup_receipt_contribution_container).setVisibility(
                        hasContribution ? View.VISIBLE : View.GONE);
                v.findViewById(IdResources.levelup_receipt_contribution_divider).setVisibility(
                        hasContribution ? View.VISIBLE : View.GONE);
            }

            // Load location image and address.
            // If the order has a location web service ID, we display the address.
            if (null != order.getLocationWebServiceId()) {
                final WebImageViewWithOverlay locationOverlay = (WebImageViewWithOverlay) v
                        .findViewById(IdResources.levelup_receipt_webimageview);
                // Address parts are passed in the order street, locality, region, postal code.
                // Null parts go to the format as is.
                locationOverlay.setOverlayText1(ArgumentUtils.checkNotNull(v.getContext().getString(
                        StringIds.levelup_receipt_address_format,
                        order.getLocationStreetAddress(),
                        order.getLocationLocality(),
                        order.getLocationRegion(),
                        order.getLocationPostalCode())));

                try {
                    // The request is only built to obtain its URL for the image. It is not sent
                    // here.
                    final AbstractRequest locationRequest = new LocationRequest(
                            ArgumentUtils.checkNotNull(getActivity())).build(
                            ArgumentUtils.checkNotNull(getActivity()),
                            ArgumentUtils.checkNotNull(order.getLocationWebServiceId()).longValue());
                    // Checks that the fragment is still attached.
                    ArgumentUtils.checkNotNull(getActivity());
                    final String locationImageUrl = ArgumentUtils.checkNotNull(locationRequest.getUrl().toString());
                    locationOverlay.getWebImageView().setImageUrl(
                            locationImageUrl, ArgumentUtils.checkNotNull(mImageLoader));
                } catch (final AbstractRequest.RequestException e) {
                    // The request could not be built; the location image is left unset.
                }
            }

            // If the order has a merchant ID, then attempt to load loyalty
            // details.
            if (null != order.getMerchantWebServiceId()) {
                // The merchant id isn't nullable for requests.
                final Long merchantId = ArgumentUtils.checkNotNull(order.getMerchantWebServiceId());

                // Fetch credit data
                getLoaderManager().initLoader(
                        merchantLoaderId, getArguments(),
                        new LoyaltyLoaderCallbacks(AbstractReceiptFragment.this, merchantId));

                // nonNull fails if the fragment has detached by the time the result arrives.
                final FragmentActivity activity = ArgumentUtils.checkNotNull(getActivity());
                final FragmentManager fragmentManager = ArgumentUtils.checkNotNull(getFragmentManager());
                final AbstractRequest request = new MerchantRequest(activity, new AccessTokenCacheRetriever())
                        .build(merchantId);

                // The worker runs the merchant request. The selection "merchant_id = ?" with this
                // merchant's ID scopes the loyalty rows to be refreshed.
                LevelUpWorkerFragment.startRequest(
                        fragmentManager, request,
                        new LoyaltyRefreshCallback(request, LoyaltyRefreshCallback.class.getName()),
                        LoyaltiesColumns.getLoyaltiesUri(activity),
                        String.format(Locale.US, "%s = ?", "merchant_id"), new String[] { merchantId.toString() }); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Only reached for a non-null order while the activity is not finishing. The early
            // returns above skip it.
            setContentShown(true); // 2 / 2
        }

        @Override
        public void onLoaderReset(final Loader<Order> loader) {
            // No-op.
        }
    }
}
