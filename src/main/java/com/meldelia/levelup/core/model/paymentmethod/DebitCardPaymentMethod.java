package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A debit card used as the payment method.
 */
public final class DebitCardPaymentMethod extends AbstractPaymentMethod {

    public static final Creator<DebitCardPaymentMethod> CREATOR =
            new Creator<DebitCardPaymentMethod>() {
                @Override
                public DebitCardPaymentMethod createFromParcel(final Parcel source) {
                    return new DebitCardPaymentMethod(source);
                }

                @Override
                public DebitCardPaymentMethod[] newArray(final int size) {
                    return new DebitCardPaymentMethod[size];
                }
            };

    @NonNull
    private final Metadata metadata;

    /**
     * @param description the text naming the method.
     * @param forceTwoTouchInStore true if paying in store needs a second touch.
     * @param paymentPreferenceType how the method is charged.
     * @param monthlyBillingDay the billing day for monthly billing, or null.
     * @param monthlyTransactionLimitAmount the monthly limit, or null.
     * @param preloadValueAmount the preload amount, or null.
     * @param preloadReloadThresholdAmount the balance that triggers a reload, or null.
     * @param metadata the card's details.
     */
    public DebitCardPaymentMethod(@NonNull final String description,
            final boolean forceTwoTouchInStore,
            @NonNull final PaymentPreferenceType paymentPreferenceType,
            @Nullable final Integer monthlyBillingDay,
            @Nullable final MonetaryValue monthlyTransactionLimitAmount,
            @Nullable final MonetaryValue preloadValueAmount,
            @Nullable final MonetaryValue preloadReloadThresholdAmount,
            @NonNull final Metadata metadata) {
        super(description, forceTwoTouchInStore, paymentPreferenceType, monthlyBillingDay,
                monthlyTransactionLimitAmount, preloadValueAmount, preloadReloadThresholdAmount);
        this.metadata = metadata;
    }

    private DebitCardPaymentMethod(@NonNull final Parcel in) {
        super(in);
        metadata = in.readParcelable(Metadata.class.getClassLoader());
    }

    /**
     * @return the card's details.
     */
    @NonNull
    public Metadata getMetadata() {
        return metadata;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(metadata, flags);
    }

    /**
     * The card's issuer, last four digits and expiry.
     */
    public static final class Metadata extends CreditCardPaymentMethod.Metadata {

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(final Parcel source) {
                return new Metadata(source.readString(), source.readString(), source.readInt(),
                        source.readInt());
            }

            @Override
            public Metadata[] newArray(final int size) {
                return new Metadata[size];
            }
        };

        /**
         * @param issuer "American Express", "Discover", "MasterCard" or "Visa".
         * @param last4 the last four digits of the number.
         * @param expirationMonth the expiry month, 1 to 12.
         * @param expirationYear the expiry year, four digits.
         */
        public Metadata(@NonNull final String issuer, @NonNull final String last4,
                final int expirationMonth, final int expirationYear) {
            super(issuer, last4, expirationMonth, expirationYear);
        }
    }
}
