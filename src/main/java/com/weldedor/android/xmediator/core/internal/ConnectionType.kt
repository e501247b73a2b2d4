/*
 * Seven connection kinds, each exposing a properties map that ConnectionTypeProperties computes on
 * every read rather than storing.
 */
package com.weldedor.android.xmediator.core.internal

/** The device's connection, as requests report it in `connection_type` (the lowercased name). */
internal enum class ConnectionType {
    UNAVAILABLE, WIFI, MOBILE_UNKNOWN, MOBILE_2G, MOBILE_3G, MOBILE_4G, MOBILE_5G;

    /** The connection-type property map of this connection. */
    val properties: Map<String, String> get() = ConnectionTypeProperties.toConnectionProperties(this)
}
