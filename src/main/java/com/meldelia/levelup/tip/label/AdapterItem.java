package com.meldelia.levelup.tip.label;

/**
 * An item of a list adapter, tagged with the view type that shows it.
 */
public abstract class AdapterItem {

    /**
     * The view type of the row that shows this item.
     */
    public final int viewType;

    /**
     * @param viewType the view type of the row that shows this item.
     */
    protected AdapterItem(final int viewType) {
        this.viewType = viewType;
    }

    /**
     * @return the id of what the item shows; -1 when it has none.
     */
    public long getId() {
        return -1L;
    }
}
