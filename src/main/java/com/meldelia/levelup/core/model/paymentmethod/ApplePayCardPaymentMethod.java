package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A card held in an Apple Pay wallet, used as the payment method.
 */
public final class ApplePayCardPaymentMethod extends AbstractPaymentMethod {

    public static final Creator<ApplePayCardPaymentMethod> CREATOR =
            new Creator<ApplePayCardPaymentMethod>() {
                @Override
                public ApplePayCardPaymentMethod createFromParcel(final Parcel source) {
                    return new ApplePayCardPaymentMethod(source);
                }

                @Override
                public ApplePayCardPaymentMethod[] newArray(final int size) {
                    return new ApplePayCardPaymentMethod[size];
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
    public ApplePayCardPaymentMethod(@NonNull final String description,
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

    private ApplePayCardPaymentMethod(@NonNull final Parcel in) {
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
     * The card's issuer.
     */
    public static final class Metadata implements Parcelable {

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(final Parcel source) {
                return new Metadata(source.readString());
            }

            @Override
            public Metadata[] newArray(final int size) {
                return new Metadata[size];
            }
        };

        @NonNull
        private final String issuer;

        /**
         * @param issuer the card's issuer, e.g. "Visa".
         */
        public Metadata(@NonNull final String issuer) {
            this.issuer = issuer;
        }

        /**
         * @return the issuer.
         */
        @NonNull
        public String getIssuer() {
            return issuer;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(issuer);
        }
    }
}
