/*
 * Static helpers that tell whether a network has validated internet access, either from given
 * capabilities or from the ConnectivityManager's current active network.
 */
package com.weldedor.android.xmediator.core.internal;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public abstract class CapabilityChecker {

    /**
     * Capabilities 12 and 16 are NetworkCapabilities INTERNET and VALIDATED; both are required.
     */
    public static final boolean isInternetValidated(NetworkCapabilities networkCapabilities) {
        return networkCapabilities.hasCapability(12) && networkCapabilities.hasCapability(16);
    }

    /**
     * Reports false when there is no active network or its capabilities can't be read.
     */
    public static final boolean isActiveNetworkValidated(ConnectivityManager connectivityManager) {
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }
        // This is the same INTERNET-plus-VALIDATED test as isInternetValidated, so a connected
        // network that is not yet validated, such as one behind a captive portal, reports false.
        return capabilities.hasCapability(12) && capabilities.hasCapability(16);
    }
}
