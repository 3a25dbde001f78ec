package com.meldelia.levelup.ui.fragment;

/**
 * Legacy listener for {@link AbstractContentFragment} events.
 */
@Deprecated
public interface LegacyFragmentListener extends FragmentStateListener {
}
