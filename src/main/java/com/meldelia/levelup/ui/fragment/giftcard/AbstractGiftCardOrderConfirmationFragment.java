package com.meldelia.levelup.ui.fragment.giftcard;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.GiftCardValueOrder;
import com.meldelia.levelup.core.model.factory.json.GiftCardOrderJsonFactory;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.AccessTokenCacheRetriever;
import com.meldelia.levelup.core.net.HttpMethod;
import com.meldelia.levelup.core.net.LevelUpRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.net.request.factory.ApiRequestBuilder;
import com.meldelia.levelup.core.net.request.factory.DefaultApiRequestBuilder;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractRetryingRefreshCallback;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.fragment.dialog.ProgressDialogFragment;
import com.meldelia.levelup.ui.text.HtmlFormatter;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Fragment to present information about and confirm submission for a gift card order.
 * <p />
 * Subclasses implement these methods:
 *
 * <ul>
 * <li>{@link #onOrderRetry(com.meldelia.levelup.core.model.GiftCardValueOrder, String)}</li>
 * <li>{@link #onOrderError(com.meldelia.levelup.core.net.LevelUpResponse)}</li>
 * </ul>
 */
public abstract class AbstractGiftCardOrderConfirmationFragment extends Fragment {
    /**
     * Key to store and retrieve the {@link com.meldelia.levelup.core.model.GiftCardValueOrder}.
     */
    private static final String GIFT_CARD_ORDER_KEY =
            ExtraKeys.getExtraKey(AbstractGiftCardOrderConfirmationFragment.class, "mGiftCardValueOrder");

    /**
     * Key to store and retrieve the merchant name.
     */
    private static final String MERCHANT_NAME_KEY =
            ExtraKeys.getExtraKey(AbstractGiftCardOrderConfirmationFragment.class, "mMerchantName");

    /**
     * Callback for gift card order requests.
     */
    private static final class GiftCardOrderRequestCallback extends AbstractRetryingRefreshCallback<Parcelable> {
        /**
         * CREATOR.
         */
        public static final Parcelable.Creator<GiftCardOrderRequestCallback> CREATOR = createCreator(
                GiftCardOrderRequestCallback.class);

        /**
         * Create a new instance.
         *
         * @see LevelUpWorkerFragment
         * @param request the request.
         * @param tag a tag for this callback.
         */
        public GiftCardOrderRequestCallback(@NonNull final AbstractRequest request, @NonNull final String tag) {
            // The request is passed through to the base class, which this callback relies on to
            // run it and report back.
            super(request, tag, false);
        }

        /**
         * Parcel constructor.
         *
         * @param in the parcel.
         */
        public GiftCardOrderRequestCallback(@SuppressWarnings("unused") @NonNull final Parcel in) {
            super(in);
        }

        /**
         * Dismiss the dialog when the request finishes.
         *
         * @param activity the hosting activity.
         */
        @Override
        public final void onRequestFinished(@NonNull final FragmentActivity activity) {
            // Pairs with onRequestStarted, which shows the progress dialog through the same
            // support fragment manager.
            ProgressDialogFragment.dismiss(activity.getSupportFragmentManager());
        }


        /**
         * Show a modal wait dialog when the request has started.
         *
         * @param activity the hosting activity.
         */
        @Override
        public final void onRequestStarted(@NonNull final FragmentActivity activity) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final String tag = ProgressDialogFragment.class.getName();

            // The dialog is shown only if none is already attached under this tag, so a restarted
            // request does not stack a second one.
            if (fm.findFragmentByTag(tag) == null) {
                ProgressDialogFragment.newInstance(Integer.valueOf(
                        AppResources.StringIds.levelup_progress_dialog_default_text)).show(fm, tag);
            }
        }

        /**
         * Only ERROR_SERVER is handed to the fragment's onOrderError. Every other response code
         * goes to the base class handling, and the fragment is not told.
         */
        @Override
        public final void handleFailure(
                @NonNull final FragmentActivity activity, @NonNull final LevelUpResponse response, final boolean retry) {
            if (response.status == ResponseCode.ERROR_SERVER) {
                // This callback is a static Parcelable and holds no reference to the fragment, so
                // it looks the fragment up again. If none is found under the expected tag, the
                // error is dropped.
                final AbstractGiftCardOrderConfirmationFragment fragment = findFragment(activity);
                if (fragment != null) {
                    fragment.onOrderError(response);
                }
            } else {
                super.handleFailure(activity, response, retry);
            }
        }

        /**
         * The result is ignored. The fragment's own stored order and merchant name are what get
         * passed to onOrderRetry.
         */
        @Override
        public final void onSuccess(
                @NonNull final FragmentActivity activity, @Nullable final Parcelable result) {
            final AbstractGiftCardOrderConfirmationFragment fragment = findFragment(activity);
            if (fragment != null) {
                fragment.onOrderRetry(fragment.mGiftCardOrder, fragment.mMerchantName);
            }
        }

        /**
         * Find the activity's fragment.
         *
         * @param activity the activity.
         * @return the fragment.
         */
        private static AbstractGiftCardOrderConfirmationFragment findFragment(
                @NonNull final FragmentActivity activity) {
            // This finds the fragment only when it was added with this base class's name as its
            // tag, not a subclass name. Otherwise it returns null, which both callers check.
            final FragmentManager fm = activity.getSupportFragmentManager();
            final String tag = AbstractGiftCardOrderConfirmationFragment.class.getName();
            return (AbstractGiftCardOrderConfirmationFragment) fm.findFragmentByTag(tag);
        }
    }

    /**
     * The {@link com.meldelia.levelup.core.model.GiftCardValueOrder} this screen will use.
     */
    private GiftCardValueOrder mGiftCardOrder;

    /**
     * The merchant name.
     */
    private String mMerchantName;

    /**
     * Initialize the argument bundle for this fragment.
     *
     * @param args the argument bundle to initialize.
     * @param giftCardOrder the {@link com.meldelia.levelup.core.model.GiftCardValueOrder} for this fragment.
     * @param merchantName the name of the merchant we're ordering for.
     */
    public final void initArguments(@NonNull final Bundle args, @NonNull final GiftCardValueOrder giftCardOrder,
            @NonNull final String merchantName) {
        // Writes the two keys that onCreate reads back. Both values must be non-null there, or
        // onCreate throws.
        super.setArguments(args);
        args.putParcelable(GIFT_CARD_ORDER_KEY, giftCardOrder);
        args.putString(MERCHANT_NAME_KEY, merchantName);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bundle must have been filled by initArguments, or the checks below fail.
        final Bundle args = getArguments();
        mGiftCardOrder = args.getParcelable(GIFT_CARD_ORDER_KEY);
        mMerchantName = args.getString(MERCHANT_NAME_KEY);

        Preconditions.requireNonNull(mGiftCardOrder, "ARG_PARCELABLE_GIFT_CARD_VALUE_ORDER");
        Preconditions.requireNonNull(mMerchantName, "ARG_STRING_MERCHANT_NAME");
    }

    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                    @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_gift_card_order_confirmation, container, false);
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewFinder.findViewById(view, IdResources.levelup_terms_and_conditions);

        final TextView amount = (TextView) ViewFinder.findViewById(view, IdResources.levelup_gift_card_amount);

        amount.setText(mGiftCardOrder.getValueAmount().getFormattedAmountWithCurrencySymbol(getActivity()));

        final CharSequence line1;
        final CharSequence line2;
        final TextView to = (TextView) ViewFinder.findViewById(view, android.R.id.text1);
        // A null recipient name selects the email-only template, so the line never shows an empty
        // name.
        if (mGiftCardOrder.getRecipientName() != null) {
            line1 = formatHtmlArgs(StringIds.levelup_gift_card_order_confirmation_to_name_and_email_html_format,
                    mGiftCardOrder.getRecipientName(), mGiftCardOrder.getRecipientEmail());
        } else {
            line1 = formatHtmlArgs(StringIds.levelup_gift_card_order_confirmation_to_email_html_format,
                    mGiftCardOrder.getRecipientEmail());
        }
        to.setText(line1);

        final TextView at = (TextView) ViewFinder.findViewById(view, android.R.id.text2);
        at.setText(formatHtmlArgs(StringIds.levelup_gift_card_order_confirmation_at_html_format,
                mMerchantName));

        final TextView myMessage = (TextView) ViewFinder.findViewById(view, android.R.id.message);
        // With no message, the placeholder string is still run through the same HTML template and
        // escaping.
        if (mGiftCardOrder.getRecipientMessage() != null) {
            line2 = formatHtmlArgs(StringIds.levelup_gift_card_order_confirmation_message_html_format,
                    mGiftCardOrder.getRecipientMessage());
        } else {
            line2 = formatHtmlArgs(StringIds.levelup_gift_card_order_confirmation_message_html_format,
                    getString(StringIds.levelup_gift_card_order_confirmation_message_none));
        }
        myMessage.setText(line2);

        final View purchase = ViewFinder.findViewById(view, android.R.id.button1);
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                // The callback tag is the callback's class name, so every order request from this
                // screen shares one tag.
                final String className = GiftCardOrderRequestCallback.class.getName();
                final ApiRequestBuilder builder =
                        new DefaultApiRequestBuilder(getActivity(), new AccessTokenCacheRetriever());
                // Each tap builds and starts a new POST of the stored order to
                // users/gift_card_value_orders.
                final LevelUpRequest request = new LevelUpRequest(builder.context, HttpMethod.POST, "v15",
                        "users/gift_card_value_orders", null,
                        new GiftCardOrderJsonFactory().toRequestSerializer(mGiftCardOrder),
                        builder.accessTokenRetriever);
                LevelUpWorkerFragment.startRequest(AbstractGiftCardOrderConfirmationFragment.this.getFragmentManager(), request,
                        new GiftCardOrderRequestCallback(request, className));
            }
        });
    }

    /**
     * Format a resource with HTML-encoded templates.
     *
     * @param resId the string id.
     * @param args the template arguments.
     * @return the {@link CharSequence} the resource turns into when interpolated.
     */
    private CharSequence formatHtmlArgs(@StringRes final int resId, @NonNull final String... args) {
        // Every argument is escaped, so user text shows as literal characters, not markup.
        // Example: "Hi <Sam>\nBye" becomes "Hi &lt;Sam&gt;<br/>Bye".
        final Object[] safeArgs = new Object[args.length];
        final String newlineString = "\n";
        final String newlineReplacement = "<br/>";

        // Swapping newlines first would escape the inserted <br/> too, and it would show as
        // visible text.
        for (int i = 0; i < args.length; i++) {

            /*
             * The formatted string is parsed as HTML, so first escape
             * for HTML, and then turn newlines into HTML line breaks.
             */
            safeArgs[i] = TextUtils.htmlEncode(args[i]).replace(newlineString, newlineReplacement);
        }

        // Only the arguments are escaped. HTML written in the resource template itself stays
        // active.
        return HtmlFormatter.fromHtml(getString(resId, safeArgs));
    }

    /**
     * Invoked when the order request succeeds.
     */
    protected abstract void onOrderRetry(final GiftCardValueOrder pmGiftCardOrder, final String pmMerchantName);

    /**
     * Invoked when the submission fails with a server error.
     *
     * @param response the failure reason.
     */
    protected abstract void onOrderError(LevelUpResponse response);
}
