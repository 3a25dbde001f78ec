/*
 * Holds an Apple Pay card payment method whose metadata is the card's issuer. The public
 * constructor passes every value up to AbstractCardPaymentMethod. The private Parcel constructor
 * lets the superclasses read the shared fields and then the metadata, and CREATOR is built from
 * it. Metadata is itself Parcelable with a single string, so the superclass can write and read it
 * with writeParcelable and readParcelable.
 */
package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.ParcelCreator;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A card held in an Apple Pay wallet, used as the payment method.
 */
public final class ApplePayCardPaymentMethod
        extends AbstractCardPaymentMethod<ApplePayCardPaymentMethod.Metadata> {

    /**
     * Uses the private Parcel constructor below as its factory, so all reading stays in the
     * superclass constructors.
     */
    public static final Creator<ApplePayCardPaymentMethod> CREATOR =
            new ParcelCreator<>(ApplePayCardPaymentMethod.class, ApplePayCardPaymentMethod::new);

    /**
     * Takes what the {@link AbstractCardPaymentMethod} constructor takes.
     */
    public ApplePayCardPaymentMethod(@NonNull final String description, final boolean forceTwoTouch,
            @NonNull final PaymentPreferenceType preference, @Nullable final Integer billingDay,
            @Nullable final MonetaryValue limit, @Nullable final MonetaryValue preload,
            @Nullable final MonetaryValue threshold, @NonNull final Metadata metadata) {
        super(description, forceTwoTouch, preference, billingDay, limit, preload, threshold,
                metadata);
    }

    /**
     * Reads nothing itself. AbstractPaymentMethod reads the shared fields and
     * AbstractCardPaymentMethod then reads the Metadata, the same order in which writeToParcel
     * writes them.
     */
    private ApplePayCardPaymentMethod(@NonNull final Parcel in) {
        super(in);
    }

    /**
     * The card's issuer.
     */
    public static final class Metadata implements Parcelable {

        public static final Creator<Metadata> CREATOR = new Creator<Metadata>() {
            @Override
            public Metadata createFromParcel(final Parcel source) {
                // The issuer is the only field, so a single readString rebuilds what writeToParcel
                // wrote.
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
