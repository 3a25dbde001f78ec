/*
 * Base for tip selector fragments: back presses go unhandled by default, and selecting the default
 * tip reports a zero PercentageTip.
 */
package com.meldelia.levelup.ui.fragment.tip;

import android.support.v4.app.Fragment;

import com.meldelia.levelup.core.util.BuildFlags;
import com.meldelia.levelup.core.model.tip.PercentageTip;
import com.meldelia.levelup.core.model.tip.Tip;
import com.meldelia.levelup.tip.TipValidator;

@Deprecated
public abstract class AbstractTipSelectorFragment extends Fragment {
    public boolean consumeBackPress() {
        return false;
    }

    protected void reportDefaultTip() {
        Tip<PercentageTip> tip = new PercentageTip(0);
        // The zero tip is validated only when BuildFlags.CHECKS_ENABLED is set.
        if (BuildFlags.CHECKS_ENABLED) {
            TipValidator.validate(getActivity(), tip);
        }
        tip.getValue();
    }

    public void selectDefaultTip() {
        reportDefaultTip();
    }
}
