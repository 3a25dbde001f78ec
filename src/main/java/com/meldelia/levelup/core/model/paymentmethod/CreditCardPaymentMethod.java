package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.ParcelCreator;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A credit card used as the payment method.
 */
public final class CreditCardPaymentMethod
        extends AbstractCardPaymentMethod<CreditCardPaymentMethod.Metadata> {

    public static final Creator<CreditCardPaymentMethod> CREATOR =
            new ParcelCreator<>(CreditCardPaymentMethod.class, CreditCardPaymentMethod::new);

    /**
     * Takes what the {@link AbstractCardPaymentMethod} constructor takes.
     */
    public CreditCardPaymentMethod(@NonNull final String description, final boolean forceTwoTouch,
            @NonNull final PaymentPreferenceType preference, @Nullable final Integer billingDay,
            @Nullable final MonetaryValue limit, @Nullable final MonetaryValue preload,
            @Nullable final MonetaryValue threshold, @NonNull final Metadata metadata) {
        super(description, forceTwoTouch, preference, billingDay, limit, preload, threshold,
                metadata);
    }

    private CreditCardPaymentMethod(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * The card's issuer, last four digits and expiry.
     */
    public static class Metadata implements Parcelable {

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

        @NonNull
        private final String issuer;

        @NonNull
        private final String last4;

        private final int expirationMonth;

        private final int expirationYear;

        /**
         * @param issuer "American Express", "Discover", "MasterCard" or "Visa".
         * @param last4 the last four digits of the number.
         * @param expirationMonth the expiry month, 1 to 12.
         * @param expirationYear the expiry year, four digits.
         */
        public Metadata(@NonNull final String issuer, @NonNull final String last4,
                final int expirationMonth, final int expirationYear) {
            this.issuer = issuer;
            this.last4 = last4;
            this.expirationMonth = expirationMonth;
            this.expirationYear = expirationYear;
        }

        /**
         * @return the issuer.
         */
        @NonNull
        public String getIssuer() {
            return issuer;
        }

        /**
         * @return the last four digits of the number.
         */
        @NonNull
        public String getLast4() {
            return last4;
        }

        /**
         * @return the expiry month, 1 to 12.
         */
        public int getExpirationMonth() {
            return expirationMonth;
        }

        /**
         * @return the expiry year, four digits.
         */
        public int getExpirationYear() {
            return expirationYear;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(issuer);
            dest.writeString(last4);
            dest.writeInt(expirationMonth);
            dest.writeInt(expirationYear);
        }
    }
}
