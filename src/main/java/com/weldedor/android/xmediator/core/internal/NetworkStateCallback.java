package com.weldedor.android.xmediator.core.internal;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Keeps the monitor's validNetworks set in sync and reports connectivity as "at least one
 * validated network".
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    @NotNull
    public final NetworkMonitor monitor;

    public NetworkStateCallback(@NotNull NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onAvailable(Network network) {
        // Fails early with a NullPointerException if the platform passes null.
        network.getClass();

        // Availability alone does not change the set; only validated capabilities add a network.
        XMediatorLogger.INSTANCE.debug_brL6HTI(
                LogCategory.connectivity,
                () -> "NetworkCallback.onAvailable(" + network + ")."
        );
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        network.getClass();
        capabilities.getClass();

        boolean hasValidatedInternet = CapabilityChecker.isInternetValidated(capabilities);
        XMediatorLogger.INSTANCE.debug_brL6HTI(
                LogCategory.connectivity,
                () -> "NetworkCallback.onCapabilitiesChanged(" + network + ") hasValidatedInternet=" + hasValidatedInternet + "."
        );

        Set<Network> validNetworks = this.monitor.validNetworks;
        // A network that loses validation is removed, so a connected but unvalidated network does
        // not count as online.
        if (hasValidatedInternet) {
            validNetworks.add(network);
        } else {
            validNetworks.remove(network);
        }

        NetworkMonitor networkMonitor = this.monitor;
        // Notified on every capability change, even if the set did not change.
        networkMonitor.notifyChanged("onCapabilitiesChanged", true ^ networkMonitor.validNetworks.isEmpty());
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();

        XMediatorLogger.INSTANCE.debug_brL6HTI(
                LogCategory.connectivity,
                () -> "NetworkCallback.onLost(" + network + ")."
        );

        // Losing one network still reports online while any other validated network remains.
        this.monitor.validNetworks.remove(network);
        NetworkMonitor networkMonitor = this.monitor;
        networkMonitor.notifyChanged("onLost", true ^ networkMonitor.validNetworks.isEmpty());
    }

    @Override
    public final void onUnavailable() {
        XMediatorLogger.INSTANCE.debug_brL6HTI(
                LogCategory.connectivity,
                () -> "NetworkCallback.onUnavailable()."
        );

        // Clearing the set always reports offline here.
        this.monitor.validNetworks.clear();
        NetworkMonitor networkMonitor = this.monitor;
        networkMonitor.notifyChanged("onUnavailable", true ^ networkMonitor.validNetworks.isEmpty());
    }
}
