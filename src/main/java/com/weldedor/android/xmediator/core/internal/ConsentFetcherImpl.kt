package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Builds the device profile sent with ad requests, then passes it through infoSink so
 * child-directed filtering is applied before anything leaves this class.
 */
internal class ConsentFetcherImpl(
    private val infoSource: AdvertisingIdProvider,
    private val infoSink: Marker22
) : ConsentFetcher {

    /**
     * Missing keys fall back to defaults instead of failing; a present value of the wrong type
     * throws ClassCastException.
     */
    override suspend fun collectDeviceInfo(): AdSettings2 {
        val map = SettingsRegistry.settings.collect(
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

        // Zero when absent, which feeds the diagonal calculation below.
        val height = map[ConnectionType.HARDWARE_PIXELS_HEIGHT.toString()]
            .let { if (it != null) it as Int else 0 }

        val width = map[ConnectionType.HARDWARE_PIXELS_WIDTH.toString()]
            .let { if (it != null) it as Int else 0 }

        val density = map[ConnectionType.HARDWARE_DENSITY_DPI.toString()]
            .let { if (it != null) it as Int else 0 }

        val country = map[ConnectionType.SOFTWARE_COUNTRY.toString()]
            .let { if (it != null) it as String else "" }

        val userAgent = map[ConnectionType.SOFTWARE_USER_AGENT.toString()]
            .let { if (it != null) it as String else "" }

        // Compute inches via Pythagoras to classify tablet vs phone.
        val wInches = width / density.toDouble()
        val hInches = height / density.toDouble()
        // Density 0 makes both inch values Infinity or NaN: NaN compares false and yields "phone",
        // Infinity yields "tablet". Example: 1080x1920 at 420 dpi gives about 2.57 by 4.57 inches,
        // diagonal near 5.2, so "phone".
        val deviceType = if (sqrt(wInches.pow(2) + hInches.pow(2)) >= 7.0) "tablet" else "phone"
        // Defaults to "portrait" rather than empty when the orientation is unknown.
        val orientation = map[ConnectionType.HARDWARE_ORIENTATION.toString()]
            .let { if (it != null) it as String else "portrait" }

        val brand = map[ConnectionType.HARDWARE_BRAND.toString()]
            .let { if (it != null) it as String else "" }

        val model = map[ConnectionType.HARDWARE_MODEL.toString()]
            .let { if (it != null) it as String else "" }

        // Version strings default to "0" rather than empty, unlike the other string fields.
        val osVersion = map[ConnectionType.SOFTWARE_OS_VERSION.toString()]
            .let { if (it != null) it as String else "0" }

        val osVersionRelease = map[ConnectionType.SOFTWARE_OS_VERSION_RELEASE.toString()]
            .let { if (it != null) it as String else "0" }

        val hwd = map[ConnectionType.HARDWARE_HWD.toString()]
            .let { if (it != null) it as String else "" }

        val ifa = map[ParamKey.ADS_IFA.toString()]
            .let { if (it != null) it as String else "" }

        // This id is taken from infoSource, not from the collected map, so it is present even when
        // ifa is empty.
        val xIfa = infoSource.loadOrCreateId()

        val connectionType = map[ConnectionType.CONNECTION_TYPE.toString()]
            .let { if (it != null) it as String else "" }

        // Minus one marks a memory figure as unavailable, keeping it apart from a real zero.
        val memoryTotal = map[ConnectionType.MEMORY_TOTAL.toString()]
            .let { if (it != null) it as Int else -1 }

        val memoryFree = map[ConnectionType.MEMORY_FREE.toString()]
            .let { if (it != null) it as Int else -1 }

        val memoryThreshold = map[ConnectionType.MEMORY_THRESHOLD.toString()]
            .let { if (it != null) it as Int else -1 }

        // Software
        val language = map[ConnectionType.SOFTWARE_LANGUAGE.toString()]
            .let { if (it != null) it as String else "" }

        // Carrier
        val carrier = map[ConnectionType.CARRIER.toString()]
            .let { if (it != null) it as String else "" }

        val adSettings = AdSettings2(
            country = country,
            carrier = carrier,
            userAgent = userAgent,
            deviceType = deviceType,
            orientation = orientation,
            brand = brand,
            model = model,
            osType = "android",
            osVersion = osVersion,
            osVersionRelease = osVersionRelease,
            hwd = hwd,
            heightPixels = height,
            widthPixels = width,
            densityDpi = density,
            ifa = ifa,
            xIfa = xIfa,
            connectionType = connectionType,
            memoryTotal = memoryTotal,
            memoryFree = memoryFree,
            memoryThreshold = memoryThreshold,
            language = language,
            webViewPackageName = map[ConnectionType.WEB_VIEW_PACKAGE_NAME.toString()] as String?,
            webViewPackageVersion = map[ConnectionType.WEB_VIEW_PACKAGE_VERSION.toString()] as String?,
            privateDnsActive = map[ConnectionType.PRIVATE_DNS_ACTIVE.toString()] as Boolean?,
            privateDnsServer = if (XMediatorToggles.collectNetworkDnsInfo) {
                // DNS details are read only while the toggle is on; otherwise they are null even
                // if the map holds them.
                map[ConnectionType.PRIVATE_DNS_SERVER.toString()] as String?
            } else {
                null
            },
            dnsServers = if (XMediatorToggles.collectNetworkDnsInfo) {
                map[ConnectionType.DNS_SERVERS.toString()] as String?
            } else {
                null
            },
            vpnActive = map[ConnectionType.VPN_ACTIVE.toString()] as Boolean?,
            installerPackage = map[ConnectionType.INSTALLER_PACKAGE.toString()] as String?,
        )

        // Filtering runs last, so every field above is subject to it.
        return infoSink.filterForChildDirected(adSettings)
    }
}
