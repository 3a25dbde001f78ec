package com.meldelia.levelup.tip.label;

import android.support.annotation.NonNull;

/**
 * A {@link AdapterItem} holding a label for use as an option in the tip.
 */
public final class TipLabel extends AdapterItem {

    /**
     * The label.
     */
    public String label;
    /**
     * The tip value.
     */
    public final int value;

    /**
     * Create a new {@link TipLabel} instance with the specified parameters.
     *
     * @param label a label.
     * @param value the tip amount.
     */
    public TipLabel(@NonNull final String label, final int value) {
        // Every TipLabel passes the same fixed constant to AdapterItem.
        super(4);
        // label may be replaced later; value is fixed at construction.
        this.label = label;
        this.value = value;
    }
}
