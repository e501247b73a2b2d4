/*
 * Carries device properties to Gson, which writes each property under the key in its
 * @SerializedName, such as device_type or memory_free. Every property is private, so Kotlin code
 * only constructs the class, as Device.toDto does field by field, and the values come back out
 * only through Gson or the generated equals, hashCode and toString. Seven fields are nullable and
 * all the others must be given.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/**
 * The Int fields h, w, ppi and the three memory values become JSON numbers. Whether a null field
 * appears in the output depends on the serializeNulls setting of the Gson instance used.
 */
internal data class DeviceDTO(
    @SerializedName("country")
    private val country: String,

    @SerializedName("ua")
    private val ua: String,

    @SerializedName("device_type")
    private val deviceType: String,

    @SerializedName("orientation")
    private val orientation: String,

    @SerializedName("make")
    private val make: String,

    @SerializedName("model")
    private val model: String,

    @SerializedName("os")
    private val os: String,

    @SerializedName("osv")
    private val osv: String,

    @SerializedName("osvr")
    private val osvr: String,

    @SerializedName("hwv")
    private val hwv: String,

    @SerializedName("h")
    private val h: Int,

    @SerializedName("w")
    private val w: Int,

    @SerializedName("ppi")
    private val ppi: Int,

    @SerializedName("ifa")
    private val ifa: String,

    @SerializedName("x_ifa")
    private val xifa: String,

    @SerializedName("connection_type")
    private val connectionType: String,

    @SerializedName("memory_total")
    private val memoryTotal: Int,

    @SerializedName("memory_free")
    private val memoryFree: Int,

    @SerializedName("memory_threshold")
    private val memoryThreshold: Int,

    @SerializedName("language")
    private val language: String,

    @SerializedName("web_view_package")
    private val webViewPackage: String?,

    @SerializedName("web_view_version")
    private val webViewVersion: String?,

    @SerializedName("carrier")
    private val carrier: String,

    @SerializedName("private_dns_active")
    private val privateDnsActive: Boolean?,

    @SerializedName("private_dns_server")
    private val privateDnsServer: String?,

    @SerializedName("dns_servers")
    private val dnsServers: String?,

    @SerializedName("vpn_active")
    private val vpnActive: Boolean?,

    @SerializedName("installer_package")
    private val installerPackage: String?,
) {
    companion object
}
