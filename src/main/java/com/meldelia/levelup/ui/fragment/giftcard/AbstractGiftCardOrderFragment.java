package com.meldelia.levelup.ui.fragment.giftcard;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.net.AbstractRequest;
import com.meldelia.levelup.core.net.LevelUpResponse;
import com.meldelia.levelup.core.net.ResponseCode;
import com.meldelia.levelup.core.storage.provider.ContentUriResolver;
import com.meldelia.levelup.core.util.ArgumentUtils;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.AppResources.IdResources;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.callback.AbstractPaymentTokenRefreshCallback;
import com.meldelia.levelup.ui.fragment.AbstractContentFragment;
import com.meldelia.levelup.ui.fragment.LevelUpWorkerFragment;
import com.meldelia.levelup.ui.loader.ImageLoaderFactory;
import com.meldelia.levelup.ui.loader.PaymentTokenLoaderCallbacks;
import com.meldelia.levelup.ui.text.CurrencyTextWatcher;
import com.meldelia.levelup.ui.util.EditTextValidator;
import com.meldelia.levelup.ui.util.IdGenerator;
import com.meldelia.levelup.ui.util.KeyboardUtils;
import com.meldelia.levelup.ui.util.ViewFinder;
import com.meldelia.levelup.ui.view.WebImageView;

import java.util.regex.Pattern;

/**
 * Fragment to collect information required for a gift card order.
 * <p/>
 * Subclasses implement these methods:
 * <ul>
 * <li>{@link #onOrderSubmit(com.meldelia.levelup.core.model.MonetaryValue, String, String, String)}</li>
 * <li>{@link #onFormReady()}</li>
 * <li>{@link #onPaymentMethodMissing()}</li>
 * </ul>
 * <p/>
 * Typically, you'll need to initialize the argument bundle with {@link #initArguments(android.os.Bundle, long, String,
 * String)} or the fragment will crash.
 */
public abstract class AbstractGiftCardOrderFragment extends AbstractContentFragment {
    /**
     * Key to store and retrieve the merchant ID.
     */
    private static final String MERCHANT_ID_KEY = ExtraKeys.getExtraKey(AbstractGiftCardOrderFragment.class, "mMerchantId");

    /**
     * Key to store and retrieve the merchant name.
     */
    private static final String MERCHANT_NAME_KEY = ExtraKeys.getExtraKey(AbstractGiftCardOrderFragment.class,
            "mMerchantName");

    /**
     * Key to store and retrieve the image URL.
     */
    private static final String IMAGE_URL_KEY = ExtraKeys.getExtraKey(AbstractGiftCardOrderFragment.class, "mImageUrl");

    /**
     * Key to store and retrieve whether the payment token has been requested.
     */
    private static final String PAYMENT_ELIGIBLE_KEY =
            ExtraKeys.getExtraKey(AbstractGiftCardOrderFragment.class, "mIsPaymentEligible");

    /**
     * The {@link android.support.v4.app.LoaderManager} loader ID for this fragment.
     */
    private static final int LOADER_ID = IdGenerator.generateId();

    /**
     * A regex pattern to remove non-digit characters from amount fields.
     */
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("[^\\d]");

    /**
     * Loader callback for payment tokens.
     */
    private final class PaymentTokenRequest extends PaymentTokenLoaderCallbacks {

        /**
         * Create a new request.
         */
        public PaymentTokenRequest() {
            // This captures getActivity() at construction, so it must be created while the
            // fragment is attached; onCreate creates it.
            super(getActivity());
        }

        @Override
        protected boolean isRequestAllowed() {
            // Stops the loader from issuing a request once the activity is finishing.
            return !getActivity().isFinishing();
        }

        @Override
        protected void onPaymentEnabled() {
            // Once this is true, neither onResume nor onPause hides the content or touches the
            // loader again. The flag is also saved across recreation.
            mTokenRequested = true;
            setContentShown(true);
            mEmailView.requestFocus();
            // onFormReady runs later, from the view's message queue, and only if isResumed() still
            // holds when the runnable runs.
            ArgumentUtils.checkNotNull(AbstractGiftCardOrderFragment.this.getView()).post(new Runnable() {
                @Override
                public void run() {
                    if (!AbstractGiftCardOrderFragment.this.isResumed()) {
                        return;
                    }

                    onFormReady();
                }
            });
        }

        @Override
        protected void onRequestReady(final Boolean isPaymentMethodAvailable, final AbstractRequest request) {
            // The worker fragment gets the request together with a content URI resolved from the
            // application context.
            final String className = PaymentTokenRefreshCallback.class.getName();

            final PaymentTokenRefreshCallback callback = new PaymentTokenRefreshCallback(request, className);
            final Context appContext = getActivity().getApplicationContext();
            final Uri uri = ContentUriResolver.getContentUri(appContext);

            LevelUpWorkerFragment.startRequest(AbstractGiftCardOrderFragment.this.getFragmentManager(), request, callback, uri, null,
                    null);
        }
    }

    /**
     * Payment token refresh callback.
     */
    private static final class PaymentTokenRefreshCallback extends AbstractPaymentTokenRefreshCallback {
        /**
         * CREATOR.
         */
        public static final Parcelable.Creator<PaymentTokenRefreshCallback> CREATOR = createCreator(
                PaymentTokenRefreshCallback.class);

        /**
         * Create a new callback.
         *
         * @param request the request.
         * @param tag a callback tag.
         */
        public PaymentTokenRefreshCallback(final AbstractRequest request, final String tag) {
            super(request, tag);
        }

        /**
         * Parcel constructor.
         */
        public PaymentTokenRefreshCallback(final Parcel in) {
            super(in);
        }

        @Override
        public void handleFailure(
                @NonNull final FragmentActivity activity, @NonNull final LevelUpResponse response,
                        final boolean retried) {
            // Only ERROR_NOT_FOUND means no payment method and reaches onPaymentMethodMissing.
            // Other errors go to the base class handling.
            if (response.status == ResponseCode.ERROR_NOT_FOUND) {
                // The fragment is found by this base class's name as its tag, so a subclass added
                // under another tag never hears about the missing method.
                final String tag = AbstractGiftCardOrderFragment.class.getName();
                final AbstractGiftCardOrderFragment fragment =
                        (AbstractGiftCardOrderFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment != null) {
                    fragment.onPaymentMethodMissing();
                }
            } else {
                super.handleFailure(activity, response, retried);
            }
        }
    }

    /**
     * The {@link ImageLoader} to use.
     */
    private ImageLoader mImageLoader;

    /**
     * The image URL to display.
     */
    private String mImageUrl;

    /**
     * The merchant ID.
     */
    private long mMerchantId;

    /**
     * The merchant name.
     */
    private String mMerchantName;

    /**
     * The payment token request for our loader.
     */
    private PaymentTokenRequest mPaymentTokenRequest;

    /**
     * The recipient's email field.
     */
    private EditText mEmailView;

    /**
     * The recipient's name field.
     */
    private EditText mRecipientNameField;

    /**
     * The price field.
     */
    private EditText mAmountField;

    /**
     * The text area for the recipient message.
     */
    private EditText mMessageField;

    /**
     * Indicates whether we've ensured that we have a payment token already or not.
     */
    private boolean mTokenRequested;

    /**
     * Initialize the argument bundle for this fragment.
     *
     * @param args the argument bundle to initialize.
     * @param merchantId the id of the merchant we're ordering for.
     * @param merchantName the name of the merchant we're ordering for.
     * @param imageUrl the URL for the image we want to display. may be null.
     */
    public final void initArguments(@NonNull final Bundle args, final long merchantId,
            @NonNull final String merchantName, @Nullable final String imageUrl) {
        // The image URL may be null, which picks the local header image. The merchant ID must not
        // be -1, since onCreate rejects it.
        super.setArguments(args);
        args.putLong(MERCHANT_ID_KEY, merchantId);
        args.putString(MERCHANT_NAME_KEY, merchantName);
        args.putString(IMAGE_URL_KEY, imageUrl);
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = ImageLoaderFactory.getImageLoader(getActivity());

        final Bundle args = getArguments();
        mImageUrl = args.getString(IMAGE_URL_KEY);
        // -1 is the missing-key default, so an explicit merchant ID of -1 is rejected the same way
        // as an absent one.
        mMerchantId = args.getLong(MERCHANT_ID_KEY, -1);
        mMerchantName = args.getString(MERCHANT_NAME_KEY);

        if (mMerchantId == -1) {
            throw new IllegalStateException("ARG_LONG_MERCHANT_ID is required.");
        }

        Preconditions.requireNonNull(mMerchantName, "mMerchantName");

        // Restoring the flag means a recreated fragment whose payment was already enabled does not
        // hide its content and reload.
        if (savedInstanceState != null) {
            mTokenRequested = savedInstanceState.getBoolean(PAYMENT_ELIGIBLE_KEY);
        }

        mPaymentTokenRequest = new PaymentTokenRequest();
    }

    @Override
    public final View onCreateView(
            @NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                    @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.levelup_fragment_gift_card_order, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView localImage = (ImageView) ViewFinder.findViewById(view, IdResources.levelup_gift_card_order_header_image);
        final WebImageView webImage =
                (WebImageView) ViewFinder.findViewById(view, IdResources.levelup_gift_card_order_header_web_image);

        // Exactly one of the two header images is visible: the web image when a URL is given,
        // otherwise the local one.
        if (mImageUrl != null) {
            localImage.setVisibility(View.GONE);
            webImage.setVisibility(View.VISIBLE);
            webImage.setImageUrl(mImageUrl, mImageLoader);
        } else {
            localImage.setVisibility(View.VISIBLE);
            webImage.setVisibility(View.GONE);
        }

        mEmailView = (EditText) ViewFinder.findViewById(view, android.R.id.text1);
        mRecipientNameField = (EditText) ViewFinder.findViewById(view, android.R.id.text2);
        mAmountField = (EditText) ViewFinder.findViewById(view, IdResources.levelup_gift_card_amount);
        mMessageField = (EditText) ViewFinder.findViewById(view, android.R.id.message);

        final TextView headerTextView = (TextView) ViewFinder.findViewById(view, android.R.id.summary);

        // With a merchant id of 0, the app name stands in for the merchant name.
        final String merchantName;
        final String appName = getString(StringIds.app_name);
        if (mMerchantId == 0) {
            merchantName = appName;
        } else {
            merchantName = mMerchantName;
        }

        // The header format takes the merchant name and then the app name. With merchant id 0,
        // both are the app name.
        headerTextView.setText(getString(StringIds.levelup_gift_card_order_header_format, merchantName, appName));

        // The watcher may put currency formatting into the field text, and submission strips it
        // back to digits.
        mAmountField.addTextChangedListener(new CurrencyTextWatcher());

        final View.OnClickListener onSubmitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                final View thisView = AbstractGiftCardOrderFragment.this.getView();

                if (thisView != null) {

                    // Hide the keyboard.
                    KeyboardUtils.hideKeyboard(thisView);
                }

                // The amount is checked before the email and independently of it, so both fields
                // can show errors from one tap.
                final boolean isAmountValid = EditTextValidator.isValid(mAmountField);

                final EditText email = mEmailView;
                String emailText = EditTextValidator.getText(email);
                final boolean empty = EditTextValidator.isEmpty(email, emailText);

                final boolean isEmailValid;
                // An empty email is invalid and gets no pattern check.
                if (empty) {
                    isEmailValid = false;
                } else if (Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    // Clears any earlier error once the address matches.
                    email.setError(null);
                    isEmailValid = true;
                } else {
                    EditTextValidator.showError(email, StringIds.levelup_global_error_field_email_not_valid);
                    isEmailValid = false;
                }

                // Both checks have already run, so the order goes out only when both pass.
                if (isEmailValid & isAmountValid) {

                    // Order is valid.
                    final String message = getTrimmedText(mMessageField);
                    final String recipient = getTrimmedText(mRecipientNameField);
                    final CharSequence amountString = getTrimmedText(mAmountField);
                    long amount = 0;
                    // Only digits are kept, so the currency symbol and separators are dropped:
                    // "$12.50" gives 1250. Empty or digit-free text leaves 0.
                    if (amountString.length() > 0) {
                        final String digits = NON_DIGIT_PATTERN.matcher(amountString).replaceAll("");
                        if (digits.length() > 0) {
                            amount = Long.valueOf(digits);
                        }
                    }

                    // A blank message or recipient is passed as null. The email is read and
                    // trimmed again from the field.
                    onOrderSubmit(new MonetaryValue(amount), (message.isEmpty() ? null : message), getTrimmedText(email),
                            (recipient.isEmpty() ? null : recipient));
                }
            }
        };

        final View button = ViewFinder.findViewById(view, android.R.id.button1);
        button.setOnClickListener(onSubmitClickListener);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // This runs only while payment is not yet enabled. The content stays hidden until
        // onPaymentEnabled shows it.
        if (!mTokenRequested) {
            setContentShown(false);
            getLoaderManager().restartLoader(LOADER_ID, null, mPaymentTokenRequest);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Same guard as in onResume. Once payment is enabled, the loader is left alone here.
        if (!mTokenRequested) {
            setContentShown(false);
            getLoaderManager().destroyLoader(LOADER_ID);
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so the flag survives recreation; onCreate reads it back.
        outState.putBoolean(PAYMENT_ELIGIBLE_KEY, mTokenRequested);
    }

    /**
     * Extract trimmed text from a text view.
     *
     * @param textView the text view.
     * @return the trimmed text.
     */
    @NonNull
    private static String getTrimmedText(@NonNull final TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Invoked when the user submits an order.
     *
     * @param amount the amount of the order, from the digits of the amount field.
     * @param recipientMessage an optional message, or null for no message.
     * @param recipientEmail a valid email address (
     *            {@link android.util.Patterns#EMAIL_ADDRESS})
     * @param recipientName an optional recipient name, or null if no name.
     */
    protected abstract void onOrderSubmit(MonetaryValue amount, String recipientMessage,
            String recipientEmail, String recipientName);

    /**
     * Invoked when the payment token request finds no payment method.
     */
    protected abstract void onPaymentMethodMissing();

    /**
     * Invoked when the user has a payment token and the activity is ready for their input.
     */
    protected abstract void onFormReady();
}
