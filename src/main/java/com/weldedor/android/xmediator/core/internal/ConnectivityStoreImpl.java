/*
 * Tracks whether the device is online as a state flow that starts as true. initialize runs its
 * setup once: it reads whether the active network is validated, stores that as the current state,
 * then registers a callback for networks with internet capability. If there is no
 * ConnectivityManager or registration throws, the store falls back to not-initialized so a later
 * initialize call can try again. notifyChanged updates the flow and logs only when the value
 * really changes.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class ConnectivityStoreImpl implements ConnectivityStore {
    /**
     * Starts true, so readers see online until initialize sets a measured value.
     */
    public final MutableStateFlow<Boolean> connectedState = StateFlowKt.MutableStateFlow(Boolean.valueOf(true));

    /**
     * The same flow object as connectedState, so readers of either see every update.
     */
    public final MutableStateFlow<Boolean> isConnectedState = this.connectedState;

    /**
     * Guards one-time setup; set back to false on each failure path so initialize can be retried.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    public final Set<Network> validNetworks = new LinkedHashSet<>();

    public final NetworkStateCallback networkCallback = new NetworkStateCallback(this);

    public ConnectivityStoreImpl() {
    }

    public static final String managerNullMessage() {
        return "AndroidConnectivitySource initialize: ConnectivityManager is null.";
    }

    public static final String registeredMessage() {
        return "AndroidConnectivitySource initialize: registered internet network callback.";
    }

    /**
     * str only labels the log line; an unchanged value causes neither a flow update nor a log
     * line.
     */
    public final void notifyChanged(String str, boolean z) {
        boolean zBooleanValue = ((Boolean) this.connectedState.getValue()).booleanValue();
        if (zBooleanValue != z) {
            this.connectedState.setValue(Boolean.valueOf(z));

            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String str3 = ConnectivityLogs.connectivity;
            companion.getClass();
            xMediatorLogger.debug_brL6HTI(ConnectivityLogs.connectivity, () -> connectivityChangedMessage(z, str));
        }

    }

    public static final String connectivityChangedMessage(boolean z, String str) {
        return "Connectivity changed: online=" + z + " (" + str + ").";
    }

    public final void initialize(Application application) {
        application.getClass();
        // compareAndSet makes the check and the claim one atomic step, so concurrent callers
        // cannot both register the callback.
        if (!this.initialized.compareAndSet(false, true)) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String str = ConnectivityLogs.connectivity;
            companion.getClass();
            xMediatorLogger.debug_brL6HTI(ConnectivityLogs.connectivity, ConnectivityStoreImpl::alreadyInitializedMessage);
            return;
        }

        // "connectivity" is the platform's connectivity service name; the instanceof check yields
        // null for a missing or unexpected service.
        Object systemService = application.getSystemService("connectivity");
        ConnectivityManager manager;
        if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
        } else {
            manager = null;
        }
        // Set before the null check, so with no manager the store reports offline rather than the
        // starting true.
        this.connectedState.setValue(manager != null ? CapabilityChecker.isActiveNetworkValidated(manager) : false);
        XMediatorLogger xMediatorLogger2 = XMediatorLogger.INSTANCE;
        Category.Companion companion2 = Category.Companion;
        String str2 = ConnectivityLogs.connectivity;
        companion2.getClass();
        // Logged after setValue, so the message shows the value just measured.
        xMediatorLogger2.debug_brL6HTI(ConnectivityLogs.connectivity, () -> initialMessage(this));

        // Resetting the flag lets a later initialize call try again; the offline state stays.
        if (manager == null) {
            this.initialized.set(false);
            xMediatorLogger2.warning_brL6HTI(ConnectivityLogs.connectivity, ConnectivityStoreImpl::managerNullMessage);
            return;
        }

        // Capability 12 is the platform's internet capability, as the registration log line also
        // says.
        NetworkRequest networkRequestBuild = new NetworkRequest.Builder().addCapability(12).build();
        // Any Throwable from registration is caught instead of propagating to the caller of
        // initialize().
        try {
            manager.registerNetworkCallback(networkRequestBuild, this.networkCallback);
            xMediatorLogger2.debug_brL6HTI(ConnectivityLogs.connectivity, ConnectivityStoreImpl::registeredMessage);
        } catch (Throwable th2) {
            // Same reset as the missing-manager case, so a later call can retry registration.
            this.initialized.set(false);

            XMediatorLogger xMediatorLogger3 = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            xMediatorLogger3.warning_brL6HTI(ConnectivityLogs.connectivity, () -> failureMessage(th2));
        }
    }

    public static final String alreadyInitializedMessage() {
        return "AndroidConnectivitySource already initialized. Skipping re-initialization.";
    }

    public static final String initialMessage(ConnectivityStoreImpl connectivityStoreImpl) {
        return "AndroidConnectivitySource initialize: initialConnected=" + ((Boolean) connectivityStoreImpl.connectedState.getValue()).booleanValue();
    }

    public static final String failureMessage(Throwable th) {
        return "AndroidConnectivitySource initialize: failed to register network callback: " + th.getMessage();
    }
}
