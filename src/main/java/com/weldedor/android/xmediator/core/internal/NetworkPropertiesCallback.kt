/*
 * Turns ConnectivityManager callbacks into updates of the device-property map. Each callback
 * builds a map of values keyed by lowercased NetworkInfoKey names and hands it to the
 * InfoMapUpdater along with the set of keys that update covers. Capability changes send the
 * connection type, bandwidth and VPN state; link property changes send the DNS details; and a lost
 * network sends the unavailable connection properties.
 */
package com.weldedor.android.xmediator.core.internal

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import java.util.Locale

internal class NetworkPropertiesCallback(
    private val holder: NetworkProviderService,
    private val callback: InfoMapUpdater,
) : ConnectivityManager.NetworkCallback() {
    /**
     * The connection type comes from the connectivity manager's active network, not from the
     * network this callback names.
     */
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        // The second argument lists the keys this update owns, which here is only the VPN flag.
        callback.invoke(
            buildMap {
                // Capability values take precedence over the network type values
                putAll(NetworkTypeMapper.toNetworkTypeMap(holder.connectivityManager.activeNetworkInfo) as Map<String, Any?>)
                // The network-type entries are added first, so these capability values overwrite
                // any entry under the same key.
                put(NetworkInfoKey.DOWNSTREAM.lowercase(Locale.US), capabilities.linkDownstreamBandwidthKbps)
                // Both bandwidth figures are the platform's link estimates in kbps.
                put(NetworkInfoKey.UPSTREAM.lowercase(Locale.US), capabilities.linkUpstreamBandwidthKbps)
                // A VPN is treated as active if it is a VPN transport or if it lacks NOT_VPN;
                // either signal alone is enough.
                put(
                    NetworkInfoKey.VPN_ACTIVE.lowercase(Locale.US),
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN),
                )
            },
            setOf(NetworkInfoKey.VPN_ACTIVE.lowercase(Locale.US)),
        )
    }

    /**
     * Only DNS keys are sent here; the connection type and bandwidth are left to the other
     * callbacks.
     */
    override fun onLinkPropertiesChanged(network: Network, lp: LinkProperties) {
        callback.invoke(
            buildMap {
                // A server with no host address joins as an empty string: two servers give "a,b"
                // and none give "<not-available>", while a single server with a null address also
                // yields "" and so gives the placeholder.
                put(
                    NetworkInfoKey.DNS_SERVERS.lowercase(Locale.US),
                    lp.dnsServers.joinToString(",") { it.hostAddress ?: "" }.ifEmpty { "<not-available>" },
                )
                // The private DNS properties need API 28; on older devices these keys are absent
                // from the map even though they are still listed as owned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    put(NetworkInfoKey.PRIVATE_DNS_ACTIVE.lowercase(Locale.US), lp.isPrivateDnsActive)
                    // The platform gives a null name outside strict private DNS mode, so such
                    // devices report the placeholder.
                    put(NetworkInfoKey.PRIVATE_DNS_SERVER.lowercase(Locale.US), lp.privateDnsServerName ?: "<not-available>")
                }
            },
            setOf(
                NetworkInfoKey.DNS_SERVERS.lowercase(Locale.US),
                NetworkInfoKey.PRIVATE_DNS_ACTIVE.lowercase(Locale.US),
                NetworkInfoKey.PRIVATE_DNS_SERVER.lowercase(Locale.US),
            ),
        )
    }

    override fun onLost(network: Network) {
        // Losing the network resets bandwidth, VPN and DNS keys together with the unavailable
        // connection properties.
        callback.invoke(
            ConnectionType.UNAVAILABLE.properties,
            setOf(
                NetworkInfoKey.DOWNSTREAM.lowercase(Locale.US),
                NetworkInfoKey.UPSTREAM.lowercase(Locale.US),
                NetworkInfoKey.VPN_ACTIVE.lowercase(Locale.US),
                NetworkInfoKey.DNS_SERVERS.lowercase(Locale.US),
                NetworkInfoKey.PRIVATE_DNS_ACTIVE.lowercase(Locale.US),
                NetworkInfoKey.PRIVATE_DNS_SERVER.lowercase(Locale.US),
            ),
        )
    }
}
