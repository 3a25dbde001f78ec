/*
 * Turns selecting the default tip into setTipAmount(0) for concrete selectors and makes the
 * inherited default-tip report a final no-op.
 */
package com.meldelia.levelup.ui.fragment.tip;

public abstract class AbstractGenericTipSelectorFragment extends AbstractTipSelectorFragment {
    @Override // com.meldelia.levelup.ui.fragment.tip.AbstractTipSelectorFragment
    @Deprecated
    protected final void reportDefaultTip() {
    }

    public abstract void setTipAmount(int amount);

    @Override // com.meldelia.levelup.ui.fragment.tip.AbstractTipSelectorFragment
    public void selectDefaultTip() {
        setTipAmount(0);
    }
}
