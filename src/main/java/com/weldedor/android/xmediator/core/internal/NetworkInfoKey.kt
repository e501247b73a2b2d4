package com.weldedor.android.xmediator.core.internal

import java.util.Locale

/** Keys of the device properties the providers report; [toString] gives the map key, the lowercased name. */
internal enum class NetworkInfoKey {
    HARDWARE_PIXELS_HEIGHT, HARDWARE_PIXELS_WIDTH, HARDWARE_DENSITY_DPI, HARDWARE_ORIENTATION,
    HARDWARE_BRAND, HARDWARE_MODEL, HARDWARE_HWD,
    SOFTWARE_COUNTRY, SOFTWARE_USER_AGENT, SOFTWARE_OS_VERSION, SOFTWARE_OS_VERSION_RELEASE, SOFTWARE_LANGUAGE,
    CONNECTION_TYPE, CARRIER, MEMORY_TOTAL, MEMORY_FREE, MEMORY_THRESHOLD,
    WEB_VIEW_PACKAGE_NAME, WEB_VIEW_PACKAGE_VERSION,
    PRIVATE_DNS_ACTIVE, PRIVATE_DNS_SERVER, DNS_SERVERS, VPN_ACTIVE, INSTALLER_PACKAGE, ADS_IFA,
    LIFECYCLE_APP_VISIBILITY, MEMORY_APP_USAGE, MEMORY_APP_FREE_PERCENTAGE, MEMORY_APP_MAX, DOWNSTREAM, UPSTREAM;

    /** The map key in [locale]'s lowercase, as the network callback writes it. */
    fun lowercase(locale: Locale): String = name.lowercase(locale)

    /**
     * lowercase(Locale.US) and toString give the same text, so MEMORY_APP_USAGE gives
     * "memory_app_usage" either way and both spellings address the same map entry.
     */
    override fun toString(): String = name.lowercase(Locale.US)
}
