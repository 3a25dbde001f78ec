package com.meldelia.levelup.ui.revieworder;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Told of the choices made on the rows of an {@link ItemDetailAdapter}, and asked about their
 * state.
 */
public interface SpecialInstructionsListener {

    /**
     * @param groupId an option group's id.
     * @return the ids of the group's selected options.
     */
    @NonNull
    List<Long> getSelectedOptionIds(long groupId);

    /**
     * @param groupId an option group's id.
     * @return true if every option of the group is free.
     */
    boolean isOptionGroupFree(long groupId);

    /**
     * @param groupId an option group's id.
     * @return false if the group's selection breaks its minimum or maximum.
     */
    boolean isOptionGroupValid(long groupId);

    /**
     * @param optionId an option's id.
     * @return true if the option is selected.
     */
    boolean isOptionSelected(long optionId);

    /**
     * @param quantity the new quantity.
     */
    void onQuantityChanged(int quantity);

    /**
     * @param instructions the new instructions, or null.
     */
    void onSpecialInstructionsChanged(String instructions);

    /**
     * An option was tapped.
     *
     * @param optionGroupId the option's group.
     * @param optionId the option.
     */
    void onOptionClicked(long optionGroupId, long optionId);
}
