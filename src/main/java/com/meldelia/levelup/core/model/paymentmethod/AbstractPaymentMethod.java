package com.meldelia.levelup.core.model.paymentmethod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.PaymentPreferenceType;

/**
 * The user's payment method (a row of the {@code payment_methods} table) and how it is charged.
 * Subclasses add what their kind of method has.
 */
public abstract class AbstractPaymentMethod implements Parcelable {

    @NonNull
    private final String description;

    private final boolean forceTwoTouchInStore;

    @NonNull
    private final PaymentPreferenceType paymentPreferenceType;

    @Nullable
    private final Integer monthlyBillingDay;

    @Nullable
    private final MonetaryValue monthlyTransactionLimitAmount;

    @Nullable
    private final MonetaryValue preloadValueAmount;

    @Nullable
    private final MonetaryValue preloadReloadThresholdAmount;

    /**
     * @param description the text naming the method, e.g. "Visa ending in 1111".
     * @param forceTwoTouchInStore true if paying in store needs a second touch.
     * @param paymentPreferenceType how the method is charged.
     * @param monthlyBillingDay the billing day for monthly billing, or null.
     * @param monthlyTransactionLimitAmount the monthly limit, or null.
     * @param preloadValueAmount the preload amount, or null.
     * @param preloadReloadThresholdAmount the balance that triggers a reload, or null.
     */
    protected AbstractPaymentMethod(@NonNull final String description,
            final boolean forceTwoTouchInStore,
            @NonNull final PaymentPreferenceType paymentPreferenceType,
            @Nullable final Integer monthlyBillingDay,
            @Nullable final MonetaryValue monthlyTransactionLimitAmount,
            @Nullable final MonetaryValue preloadValueAmount,
            @Nullable final MonetaryValue preloadReloadThresholdAmount) {
        this.description = description;
        this.forceTwoTouchInStore = forceTwoTouchInStore;
        this.paymentPreferenceType = paymentPreferenceType;
        this.monthlyBillingDay = monthlyBillingDay;
        this.monthlyTransactionLimitAmount = monthlyTransactionLimitAmount;
        this.preloadValueAmount = preloadValueAmount;
        this.preloadReloadThresholdAmount = preloadReloadThresholdAmount;
    }

    /**
     * @param in the parcel written by {@link #writeToParcel(Parcel, int)}.
     */
    protected AbstractPaymentMethod(@NonNull final Parcel in) {
        final ClassLoader loader = MonetaryValue.class.getClassLoader();
        description = in.readString();
        forceTwoTouchInStore = 0 != in.readInt();
        paymentPreferenceType = PaymentPreferenceType.valueOf(in.readString());
        monthlyBillingDay = (Integer) in.readValue(null);
        monthlyTransactionLimitAmount = in.readParcelable(loader);
        preloadValueAmount = in.readParcelable(loader);
        preloadReloadThresholdAmount = in.readParcelable(loader);
    }

    /**
     * @return the text naming the method.
     */
    @NonNull
    public String getDescription() {
        return description;
    }

    /**
     * @return true if paying in store needs a second touch.
     */
    public boolean isForceTwoTouchInStore() {
        return forceTwoTouchInStore;
    }

    /**
     * @return how the method is charged.
     */
    @NonNull
    public PaymentPreferenceType getPaymentPreferenceType() {
        return paymentPreferenceType;
    }

    /**
     * @return the billing day for monthly billing, or null.
     */
    @Nullable
    public Integer getMonthlyBillingDay() {
        return monthlyBillingDay;
    }

    /**
     * @return the monthly limit, or null.
     */
    @Nullable
    public MonetaryValue getMonthlyTransactionLimitAmount() {
        return monthlyTransactionLimitAmount;
    }

    /**
     * @return the preload amount, or null.
     */
    @Nullable
    public MonetaryValue getPreloadValueAmount() {
        return preloadValueAmount;
    }

    /**
     * @return the balance that triggers a reload, or null.
     */
    @Nullable
    public MonetaryValue getPreloadReloadThresholdAmount() {
        return preloadReloadThresholdAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(description);
        dest.writeInt(forceTwoTouchInStore ? 1 : 0);
        dest.writeString(paymentPreferenceType.name());
        dest.writeValue(monthlyBillingDay);
        dest.writeParcelable(monthlyTransactionLimitAmount, flags);
        dest.writeParcelable(preloadValueAmount, flags);
        dest.writeParcelable(preloadReloadThresholdAmount, flags);
    }
}
