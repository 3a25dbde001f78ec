/*
 * On each resume, looks up the Wi-Fi network's state. If Wi-Fi is connected or connecting, it
 * shows a Wi-Fi settings dialog in the child fragment manager, unless one with that tag is already
 * there. Otherwise it calls onWifiCheckFailed. When the dialog finishes, it calls onWifiConnected
 * on its parent fragment, which works because the dialog is always shown as a child of this
 * fragment.
 */
package com.meldelia.levelup.ui.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.meldelia.levelup.ui.AppResources;
import com.meldelia.levelup.ui.fragment.dialog.AbstractWifiSettingsDialogFragment;

/**
 * Checks whether Wi-Fi is connected or connecting and, if so, shows the Wi-Fi settings dialog.
 */
public abstract class AbstractSprintBillingWifiCheckFragment extends
        AbstractContentFragment {

    @Override
    public final void onResume() {
        super.onResume();
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        final NetworkInfo wifiInfo;
        // Below API 21 the info is fetched by network type. From API 21 the code scans
        // getAllNetworks and takes the first network reporting TYPE_WIFI, or null if none does.
        if (Build.VERSION.SDK_INT < 21) {
            // noinspection deprecation
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        } else {
            NetworkInfo foundNetworkInfo = null;
            for (Network network : connectivityManager.getAllNetworks()) {
                final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    foundNetworkInfo = networkInfo;
                    break;
                }
            }
            wifiInfo = foundNetworkInfo;
        }

        // No Wi-Fi network info at all counts the same as Wi-Fi being off.
        final boolean wifiEnabled = (wifiInfo != null && wifiInfo.isConnectedOrConnecting());

        if (wifiEnabled) {
            // The tag check stops a second dialog being stacked when onResume runs again while the
            // first one is still showing.
            if (getChildFragmentManager().findFragmentByTag(WifiSettingsDialogFragmentImpl.class.getName()) == null) {
                /* Wi-Fi is connected or connecting */
                final String dialogTitle =
                        getString(AppResources.StringIds.levelup_payment_type_sprint_wifi_dialog_title);
                final String dialogMessage =
                        getString(AppResources.StringIds.levelup_payment_type_sprint_wifi_dialog_message);

                final WifiSettingsDialogFragmentImpl dialogFragment =
                        new WifiSettingsDialogFragmentImpl();

                dialogFragment.setArguments(new Bundle(), dialogTitle, dialogMessage);

                dialogFragment.show(getChildFragmentManager(),
                        WifiSettingsDialogFragmentImpl.class.getName());
            }
        } else {
            // Runs on every resume where Wi-Fi is neither connected nor connecting.
            onWifiCheckFailed();
        }
    }

    /** Override point called from the Wi-Fi settings dialog's callback. */
    protected abstract void onWifiConnected();

    /** Override point called when Wi-Fi is neither connected nor connecting. */
    protected abstract void onWifiCheckFailed();

    /**
     * Wi-Fi settings dialog that notifies its target {@link AbstractSprintBillingWifiCheckFragment}.
     */
    public static class WifiSettingsDialogFragmentImpl
            extends AbstractWifiSettingsDialogFragment {
        /**
         * getParentFragment returns the fragment whose child manager showed this dialog, which is
         * always the check fragment, so the cast holds.
         */
        @Override
        protected final void onDialogFinished() {
            ((AbstractSprintBillingWifiCheckFragment) getParentFragment())
                    .onWifiConnected();
        }
    }
}
