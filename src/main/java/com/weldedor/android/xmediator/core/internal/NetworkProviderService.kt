/*
 * Supplies connectivity properties. initialize registers a single default-network callback with
 * the system ConnectivityManager, and close unregisters it. The initialized flag ensures
 * registration happens at most once until close runs, so initialize can register again after a
 * close. getProperties returns connectionStates, which starts out with only the connection-type
 * key set to UNAVAILABLE.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Service responsible for providing network connectivity information via a registered
 * [NetworkCallback]. It facilitates the retrieval of network properties and manages the
 * lifecycle of network monitoring.
 *
 */
internal class NetworkProviderService : PropertiesProvider {
    companion object {
        /**
         * @return A configured [NetworkPropertiesCallback] instance for tracking network state changes.
         */
        private fun createNetworkCallback(service: NetworkProviderService): NetworkPropertiesCallback {
            return NetworkPropertiesCallback(service, InfoMapUpdater(service))
        }
    }

    /**
     * Set while the callback is registered; compareAndSet keeps a repeated initialize or close
     * from registering or unregistering twice.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Created on first registration and then reused, so close unregisters the same object that was
     * registered.
     */
    private val callback by lazy { createNetworkCallback(this) }
    internal lateinit var connectivityManager: ConnectivityManager

    /**
     * Volatile so that a map assigned on one thread is seen by later getProperties calls on other
     * threads.
     */
    @Volatile
    internal var connectionStates: Map<String, Any?> = mapOf(
        NetworkInfoKey.CONNECTION_TYPE.name.lowercase(Locale.US) to "UNAVAILABLE"
    )

    override fun close() {
        try {
            // The flag is cleared before unregistering, so if unregister throws, it is not
            // retried; the exception is swallowed.
            if (initialized.compareAndSet(true, false)) {
                connectivityManager.unregisterNetworkCallback(callback)
            }
        } catch (_: Exception) {
            // ignore
        }
    }

    /**
     * The priority is ignored; every call gets the current map as a whole.
     */
    override fun getProperties(priority: Priority): Map<String, Any?> {
        return connectionStates
    }

    override fun initialize(application: Application) {
        // This is assigned on every call, even a repeated one, so close uses the manager from the
        // most recent initialize.
        connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        runCatching {
            connectivityManager.registerDefaultNetworkCallback(callback)
        }.onFailure {
            // Resetting the flag lets a later initialize try again and keeps close from
            // unregistering a callback that was never registered.
            initialized.set(false)
            XMediatorLogger.warning(Category(ConnectivityLogs.connectivity)) {
                "NetworkProviderService.initialize: Failed to register default network callback (${it.message})"
            }
        }
    }
}
