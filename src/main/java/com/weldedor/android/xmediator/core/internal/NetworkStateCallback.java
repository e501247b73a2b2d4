/*
 * Keeps the monitor's set of networks with validated internet in step with ConnectivityManager
 * callbacks. After each change, it tells the monitor whether any such network remains.
 * onCapabilitiesChanged adds or removes a network by its validated state, onLost removes it, and
 * onUnavailable clears the set. onAvailable only logs, because membership is decided by
 * capabilities. The set belongs to ConnectivityStoreImpl and is changed here directly.
 */
package com.weldedor.android.xmediator.core.internal;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    @NotNull
    public final ConnectivityStoreImpl monitor;

    public NetworkStateCallback(@NotNull ConnectivityStoreImpl monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onAvailable(Network network) {
        network.getClass();

        XMediatorLogger.INSTANCE.debug_brL6HTI(
                ConnectivityLogs.connectivity,
                () -> "NetworkCallback.onAvailable(" + network + ")."
        );
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        network.getClass();
        capabilities.getClass();

        boolean hasValidatedInternet = CapabilityChecker.isInternetValidated(capabilities);
        XMediatorLogger.INSTANCE.debug_brL6HTI(
                ConnectivityLogs.connectivity,
                () -> "NetworkCallback.onCapabilitiesChanged(" + network + ") hasValidatedInternet=" + hasValidatedInternet + "."
        );

        Set<Network> validNetworks = this.monitor.validNetworks;
        // A network joins only once its capabilities pass the validated-internet check; losing
        // validation removes it even without an onLost.
        if (hasValidatedInternet) {
            validNetworks.add(network);
        } else {
            validNetworks.remove(network);
        }

        ConnectivityStoreImpl networkMonitor = this.monitor;
        // The second argument is true while the set is non-empty. For example, with two valid
        // networks where one loses validation, one remains, so true is still reported. The label
        // names the callback that caused the change.
        networkMonitor.notifyChanged("onCapabilitiesChanged", true ^ networkMonitor.validNetworks.isEmpty());
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();

        XMediatorLogger.INSTANCE.debug_brL6HTI(
                ConnectivityLogs.connectivity,
                () -> "NetworkCallback.onLost(" + network + ")."
        );

        // Removing a network that is not in the set changes nothing but still sends a
        // notification.
        this.monitor.validNetworks.remove(network);
        ConnectivityStoreImpl networkMonitor = this.monitor;
        networkMonitor.notifyChanged("onLost", true ^ networkMonitor.validNetworks.isEmpty());
    }

    @Override
    public final void onUnavailable() {
        XMediatorLogger.INSTANCE.debug_brL6HTI(
                ConnectivityLogs.connectivity,
                () -> "NetworkCallback.onUnavailable()."
        );

        // After the set is cleared, the value reported below is always false.
        this.monitor.validNetworks.clear();
        ConnectivityStoreImpl networkMonitor = this.monitor;
        networkMonitor.notifyChanged("onUnavailable", true ^ networkMonitor.validNetworks.isEmpty());
    }
}
