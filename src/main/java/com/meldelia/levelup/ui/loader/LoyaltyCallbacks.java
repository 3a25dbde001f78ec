/*
 * Callback contract that receives a loaded Loyalty and exposes the host activity.
 */
package com.meldelia.levelup.ui.loader;

import com.meldelia.levelup.core.model.Loyalty;

public interface LoyaltyCallbacks extends HostFragmentProvider {
    void onLoyaltyLoaded(Loyalty loyalty);
}
