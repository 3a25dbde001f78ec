package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * A payment method backed by a card, whose details are kept as its metadata.
 *
 * @param <M> the type of the card's details.
 */
public abstract class AbstractCardPaymentMethod<M extends Parcelable>
        extends AbstractPaymentMethod {

    @NonNull
    private final M metadata;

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
    protected AbstractCardPaymentMethod(@NonNull final String description,
            final boolean forceTwoTouchInStore,
            @NonNull final PaymentPreferenceType paymentPreferenceType,
            @Nullable final Integer monthlyBillingDay,
            @Nullable final MonetaryValue monthlyTransactionLimitAmount,
            @Nullable final MonetaryValue preloadValueAmount,
            @Nullable final MonetaryValue preloadReloadThresholdAmount,
            @NonNull final M metadata) {
        super(description, forceTwoTouchInStore, paymentPreferenceType, monthlyBillingDay,
                monthlyTransactionLimitAmount, preloadValueAmount, preloadReloadThresholdAmount);
        this.metadata = metadata;
    }

    /**
     * @param in the parcel written by {@link #writeToParcel(Parcel, int)}.
     */
    protected AbstractCardPaymentMethod(@NonNull final Parcel in) {
        super(in);
        metadata = in.readParcelable(AbstractCardPaymentMethod.class.getClassLoader());
    }

    /**
     * @return the card's details.
     */
    @NonNull
    public M getMetadata() {
        return metadata;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(metadata, flags);
    }
}
