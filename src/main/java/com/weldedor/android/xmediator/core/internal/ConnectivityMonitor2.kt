/*
 * Registers a broadcast receiver for connectivity changes on initialize and unregisters it on
 * close, while getProperties ignores its query and returns the properties built for
 * ConnectionType.UNAVAILABLE.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Application
import android.content.IntentFilter

internal class ConnectivityMonitor2 : PropertiesProvider {
    private val connectivityReceiver = ConnectivityReceiver()
    /**
     * Set only by initialize; calling close first fails on this uninitialized property, and the
     * catch there swallows that exception.
     */
    private lateinit var application: Application

    override fun initialize(application: Application) {
        this.application = application
        application.registerReceiver(
            connectivityReceiver,
            IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        )
    }

    override fun getProperties(query: NetworkQuery): Map<String, Any> {
        return defaultStatuses
    }

    override fun close() {
        try {
            application.unregisterReceiver(connectivityReceiver)
        } catch (e: Exception) {
        }
    }

    companion object {
        private var defaultStatuses: Map<String, Any> =
            ConnectionTypeProperties.toConnectionProperties(ConnectionType.UNAVAILABLE)
    }
}
