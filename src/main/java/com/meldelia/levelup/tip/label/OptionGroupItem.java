package com.meldelia.levelup.tip.label;

import android.support.annotation.NonNull;

import com.meldelia.levelup.core.model.orderahead.MenuOptionGroup;

/**
 * An {@link AdapterItem} showing a menu option group: its name and its choice rules.
 */
public final class OptionGroupItem extends AdapterItem {

    /**
     * The option group.
     */
    @NonNull
    public final MenuOptionGroup optionGroup;

    /**
     * @param viewType the view type of the row that shows this item.
     * @param optionGroup the option group.
     */
    public OptionGroupItem(final int viewType, @NonNull final MenuOptionGroup optionGroup) {
        super(viewType);
        this.optionGroup = optionGroup;
    }

    /**
     * @return the option group's id.
     */
    @Override
    public long getId() {
        return optionGroup.getId();
    }
}
