package com.meldelia.levelup.ui.loader;

import android.support.v4.app.FragmentActivity;

/**
 * Indicates the type returns the host to which it is attached.
 */
public interface HostFragmentProvider {
    /** @return the host to which this {@code Callbacks} instance is attached. */
    FragmentActivity getActivity();
}
