package com.meldelia.levelup.core.model.orderahead;

import com.meldelia.levelup.core.model.MonetaryValue;
import com.meldelia.levelup.core.model.RequiredField;

import java.util.Date;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

/**
 * A submitted order as the server priced it, shown on the review screen before it is completed.
 */
@Data
public final class ViewableOrder {

    @RequiredField
    private final MonetaryValue spendAmount;

    /**
     * May be null when the location charges no fee.
     */
    private final MonetaryValue serviceFeeAmount;

    @RequiredField
    private final MonetaryValue taxAmount;

    @RequiredField
    private final MonetaryValue tipAmount;

    @RequiredField
    private final MonetaryValue discountAmount;

    @RequiredField
    private final MonetaryValue totalAmount;

    @RequiredField
    private final Date soonestAvailableReadyTime;

    private final String locationTitle;

    private final String locationSubtitle;

    @Getter(AccessLevel.NONE)
    private final boolean allowsSpecialInstructions;

    private final int specialInstructionsCharacterLimit;

    @RequiredField
    private final String orderCompletionUrl;

    /**
     * @return true if the order takes special instructions.
     */
    public boolean allowsSpecialInstructions() {
        return allowsSpecialInstructions;
    }
}
