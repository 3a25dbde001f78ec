package com.meldelia.levelup.ui.fragment.giftcard;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelia.levelup.core.model.GiftCardValueOrder;
import com.meldelia.levelup.core.util.ExtraKeys;
import com.meldelia.levelup.core.util.Preconditions;
import com.meldelia.levelup.ui.AppResources.LayoutIds;
import com.meldelia.levelup.ui.AppResources.StringIds;
import com.meldelia.levelup.ui.util.ViewFinder;

/**
 * Fragment to show that a gift card order was placed.
 * <p />
 * To use this class, override the {@code onContinue()} callback.
 */
public abstract class AbstractGiftCardOrderSuccessFragment extends Fragment {
    /**
     * Key to store and retrieve the {@link com.meldelia.levelup.core.model.GiftCardValueOrder}.
     */
    private static final String GIFT_CARD_ORDER_KEY =
            ExtraKeys.getExtraKey(AbstractGiftCardOrderSuccessFragment.class, "mGiftCardValueOrder");

    /**
     * Key to store and retrieve the merchant name.
     */
    private static final String MERCHANT_NAME_KEY =
            ExtraKeys.getExtraKey(AbstractGiftCardOrderSuccessFragment.class, "mMerchantName");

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
        // Writes the two keys that onCreate requires. A missing order or merchant name makes
        // onCreate throw.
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
        return inflater.inflate(LayoutIds.levelup_fragment_gift_card_order_success, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView headerTextView = (TextView) ViewFinder.findViewById(view, android.R.id.summary);

        final String amountString =
                mGiftCardOrder.getValueAmount().getFormattedAmountWithCurrencySymbol(getActivity());

        // The header arguments are, in order: the formatted amount, the merchant name, then the
        // recipient label.
        headerTextView.setText(getString(StringIds.levelup_gift_card_order_success_header_format, amountString,
                mMerchantName, getRecipientLabel()));

        final TextView descriptionTextView = (TextView) ViewFinder.findViewById(view, android.R.id.text1);

        final String appName = getString(StringIds.app_name);
        // The recipient label comes first here and the app name second, the reverse of how the
        // order screen's header places its app name.
        final String description =
                getString(StringIds.levelup_gift_card_order_success_description_format, getRecipientLabel(), appName);

        descriptionTextView.setText(description);

        // The continue control is the view with id text2, and tapping it only calls onContinue.
        final View button = ViewFinder.findViewById(view, android.R.id.text2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull final View v) {
                onContinue();
            }
        });
    }

    /**
     * Gets the name of the gift card recipient, or, if no name was provided, the email address that should receive the
     * card balance.
     *
     * @return the recipient's name, or, if no recipient name was provided, the recipient's email address.
     */
    private String getRecipientLabel() {
        // When no name was given, the email is used instead, so the label reflects whichever field
        // the order carries.
        String recipientName = mGiftCardOrder.getRecipientName();

        if (recipientName == null) {
            recipientName = mGiftCardOrder.getRecipientEmail();
        }

        return recipientName;
    }

    /**
     * Invoked when the user wants to return to the application (continue on from the congratulations screen).
     */
    protected abstract void onContinue();
}
