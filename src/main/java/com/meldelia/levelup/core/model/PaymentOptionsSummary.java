/*
 * Holds the payment choices offered to the user, with the billing day and amounts their
 * descriptions show, and moves them across a Parcel. The option list travels as the enum
 * constants' names, followed by the day and the three amounts. writeToParcel and CREATOR must keep
 * this order.
 */
package com.meldelia.levelup.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The payment preferences the user may choose from, with the amounts their descriptions show.
 */
@Data
public final class PaymentOptionsSummary implements Parcelable {

    /**
     * The choices offered, in the order they are shown.
     */
    private final List<PaymentPreferenceType> options;

    /**
     * The day of the month that monthly billing charges.
     */
    private final int monthlyBillingDay;

    private final MonetaryValue maxCreditLimitAmount;

    private final MonetaryValue preloadValueAmount;

    private final MonetaryValue preloadReloadThresholdAmount;

    public static final Creator<PaymentOptionsSummary> CREATOR =
            new Creator<PaymentOptionsSummary>() {
                @Override
                public PaymentOptionsSummary createFromParcel(final Parcel source) {
                    // readStringList fills an existing list, so an empty one is created first.
                    final List<String> names = new ArrayList<String>();
                    source.readStringList(names);
                    final List<PaymentPreferenceType> options =
                            new ArrayList<PaymentPreferenceType>(names.size());
                    for (final String name : names) {
                        // valueOf needs the exact constant name written below, and an unknown name
                        // throws IllegalArgumentException.
                        options.add(PaymentPreferenceType.valueOf(name));
                    }
                    final ClassLoader loader = MonetaryValue.class.getClassLoader();
                    return new PaymentOptionsSummary(options, source.readInt(),
                            source.<MonetaryValue>readParcelable(loader),
                            source.<MonetaryValue>readParcelable(loader),
                            source.<MonetaryValue>readParcelable(loader));
                }

                @Override
                public PaymentOptionsSummary[] newArray(final int size) {
                    return new PaymentOptionsSummary[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // options must not be null, because size() and the loop would throw. Each entry is written
        // as its constant name so the enum survives as plain strings.
        final List<String> names = new ArrayList<String>(options.size());
        for (final PaymentPreferenceType option : options) {
            names.add(option.name());
        }
        dest.writeStringList(names);
        // The billing day and the three amounts follow the list, in the order the CREATOR reads
        // them; a null amount comes back as null.
        dest.writeInt(monthlyBillingDay);
        dest.writeParcelable(maxCreditLimitAmount, flags);
        dest.writeParcelable(preloadValueAmount, flags);
        dest.writeParcelable(preloadReloadThresholdAmount, flags);
    }
}
