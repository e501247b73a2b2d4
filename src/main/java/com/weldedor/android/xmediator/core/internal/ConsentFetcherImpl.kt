/*
 * Gathers device, software, carrier, memory, network and WebView properties into one Device
 * record. collectDeviceInfo asks SettingsRegistry for a string-keyed map from the listed providers
 * and reads each entry with a typed cast and a default. It adds an id from the
 * AdvertisingIdProvider and hands the record to the ChildDirectedFilter, whose return value is
 * what callers get. DNS fields are read only when the XMediatorToggles flag allows it. The class
 * keeps no state besides its two collaborators.
 */
package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.pow
import kotlin.math.sqrt

internal class ConsentFetcherImpl(
    private val infoSource: AdvertisingIdProvider,
    private val infoSink: ChildDirectedFilter
) : ConsentFetcher {

    /**
     * Suspends while the map is collected. A present entry whose runtime type differs from its
     * cast throws ClassCastException instead of falling back to the default, so keys and value
     * types must stay in step with the providers.
     */
    override suspend fun collectDeviceInfo(): Device {
        val map = SettingsRegistry.collectProperties(
            listOf(
                SoftwareInfoProvider::class,
                CarrierInfoProvider::class,
                DeviceInfoProvider::class,
                DelegatingPropertiesProvider::class,
                ExtraInfoProvider::class,
                SettingsMap::class,
                WebViewInfoProvider::class
            ),
            Priority.UNSET
        )

        // Missing pixel and density values become 0, which feeds the diagonal below. Width 0 over
        // density 0 gives NaN, and NaN >= 7.0 is false, so that device is a phone. A nonzero size
        // over density 0 gives Infinity, and so a tablet.
        val height = map[NetworkInfoKey.HARDWARE_PIXELS_HEIGHT.toString()]
            .let { if (it != null) it as Int else 0 }

        val width = map[NetworkInfoKey.HARDWARE_PIXELS_WIDTH.toString()]
            .let { if (it != null) it as Int else 0 }

        val density = map[NetworkInfoKey.HARDWARE_DENSITY_DPI.toString()]
            .let { if (it != null) it as Int else 0 }

        val country = map[NetworkInfoKey.SOFTWARE_COUNTRY.toString()]
            .let { if (it != null) it as String else "" }

        val userAgent = map[NetworkInfoKey.SOFTWARE_USER_AGENT.toString()]
            .let { if (it != null) it as String else "" }

        // Compute inches via Pythagoras to classify tablet vs phone.
        val wInches = width / density.toDouble()
        val hInches = height / density.toDouble()
        // Example: 1080x1920 px at 420 dpi gives 2.57 and 4.57 inches, and sqrt(6.61 + 20.90) ≈
        // 5.25 is below 7.0, so phone. 1600x2560 at 320 dpi gives 5 and 8 inches, and sqrt(89) ≈
        // 9.43, so tablet.
        val deviceType = if (sqrt(wInches.pow(2) + hInches.pow(2)) >= 7.0) "tablet" else "phone"
        // Orientation falls back to "portrait", not to an empty string, when the key is absent.
        val orientation = map[NetworkInfoKey.HARDWARE_ORIENTATION.toString()]
            .let { if (it != null) it as String else "portrait" }

        val brand = map[NetworkInfoKey.HARDWARE_BRAND.toString()]
            .let { if (it != null) it as String else "" }

        val model = map[NetworkInfoKey.HARDWARE_MODEL.toString()]
            .let { if (it != null) it as String else "" }

        // Both OS version fields default to the string "0" when absent.
        val osVersion = map[NetworkInfoKey.SOFTWARE_OS_VERSION.toString()]
            .let { if (it != null) it as String else "0" }

        val osVersionRelease = map[NetworkInfoKey.SOFTWARE_OS_VERSION_RELEASE.toString()]
            .let { if (it != null) it as String else "0" }

        val hwd = map[NetworkInfoKey.HARDWARE_HWD.toString()]
            .let { if (it != null) it as String else "" }

        val ifa = map[NetworkInfoKey.ADS_IFA.toString()]
            .let { if (it != null) it as String else "" }

        // This id comes from the AdvertisingIdProvider on each call, not from the map, so it
        // travels as a value separate from the map's ifa.
        val xIfa = infoSource.loadOrCreateId()

        val connectionType = map[NetworkInfoKey.CONNECTION_TYPE.toString()]
            .let { if (it != null) it as String else "" }

        // Memory figures default to -1 rather than 0, so an absent reading stays distinct from a
        // zero one.
        val memoryTotal = map[NetworkInfoKey.MEMORY_TOTAL.toString()]
            .let { if (it != null) it as Int else -1 }

        val memoryFree = map[NetworkInfoKey.MEMORY_FREE.toString()]
            .let { if (it != null) it as Int else -1 }

        val memoryThreshold = map[NetworkInfoKey.MEMORY_THRESHOLD.toString()]
            .let { if (it != null) it as Int else -1 }

        // Software
        val language = map[NetworkInfoKey.SOFTWARE_LANGUAGE.toString()]
            .let { if (it != null) it as String else "" }

        // Carrier
        val carrier = map[NetworkInfoKey.CARRIER.toString()]
            .let { if (it != null) it as String else "" }

        // os is fixed to "android". The WebView, DNS, VPN and installer fields use nullable casts,
        // so absent keys stay null instead of taking a default.
        val adSettings = Device(
            country = country,
            carrier = carrier,
            ua = userAgent,
            deviceType = deviceType,
            orientation = orientation,
            make = brand,
            model = model,
            os = "android",
            osv = osVersion,
            osvr = osVersionRelease,
            hwv = hwd,
            height = height,
            width = width,
            ppi = density,
            ifa = ifa,
            xifa = xIfa,
            connectionType = connectionType,
            memoryTotal = memoryTotal,
            memoryFree = memoryFree,
            memoryThreshold = memoryThreshold,
            language = language,
            webViewPackage = map[NetworkInfoKey.WEB_VIEW_PACKAGE_NAME.toString()] as String?,
            webViewVersion = map[NetworkInfoKey.WEB_VIEW_PACKAGE_VERSION.toString()] as String?,
            privateDnsActive = map[NetworkInfoKey.PRIVATE_DNS_ACTIVE.toString()] as Boolean?,
            privateDnsServer = if (XMediatorToggles.collectNetworkDnsInfo) {
                // The private DNS server and the DNS server list are read only while
                // collectNetworkDnsInfo is on. Otherwise they are null even if the map holds them.
                map[NetworkInfoKey.PRIVATE_DNS_SERVER.toString()] as String?
            } else {
                null
            },
            dnsServers = if (XMediatorToggles.collectNetworkDnsInfo) {
                map[NetworkInfoKey.DNS_SERVERS.toString()] as String?
            } else {
                null
            },
            vpnActive = map[NetworkInfoKey.VPN_ACTIVE.toString()] as Boolean?,
            installerPackage = map[NetworkInfoKey.INSTALLER_PACKAGE.toString()] as String?,
        )

        // Callers receive the filtered Device, so whatever filterForChildDirected changes or drops
        // is what they see.
        return infoSink.filterForChildDirected(adSettings)
    }
}
