package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.ParcelCreator;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A debit card used as the payment method.
 */
public final class DebitCardPaymentMethod
        extends AbstractCardPaymentMethod<DebitCardPaymentMethod.Metadata> {

    public static final Creator<DebitCardPaymentMethod> CREATOR =
            new ParcelCreator<>(DebitCardPaymentMethod.class, DebitCardPaymentMethod::new);

    /**
     * Takes what the {@link AbstractCardPaymentMethod} constructor takes.
     */
    public DebitCardPaymentMethod(@NonNull final String description, final boolean forceTwoTouch,
            @NonNull final PaymentPreferenceType preference, @Nullable final Integer billingDay,
            @Nullable final MonetaryValue limit, @Nullable final MonetaryValue preload,
            @Nullable final MonetaryValue threshold, @NonNull final Metadata metadata) {
        super(description, forceTwoTouch, preference, billingDay, limit, preload, threshold,
                metadata);
    }

    private DebitCardPaymentMethod(@NonNull final Parcel in) {
        super(in);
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
