package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A credit card used as the payment method.
 */
public final class CreditCardPaymentMethod extends AbstractPaymentMethod {

    public static final Creator<CreditCardPaymentMethod> CREATOR =
            new Creator<CreditCardPaymentMethod>() {
                @Override
                public CreditCardPaymentMethod createFromParcel(final Parcel source) {
                    return new CreditCardPaymentMethod(source);
                }

                @Override
                public CreditCardPaymentMethod[] newArray(final int size) {
                    return new CreditCardPaymentMethod[size];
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
    public CreditCardPaymentMethod(@NonNull final String description,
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

    private CreditCardPaymentMethod(@NonNull final Parcel in) {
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
