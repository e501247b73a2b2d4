package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Gson-mapped partner (network) entry of the init response, mapped to a [Partner]. */
internal class AdapterInfo(
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("classname") val classname: String,
    @SerializedName("params") private val params: Map<String, Any>?,
    @SerializedName("bid_config") private val bidConfig: Map<String, List<SlotDto>>?,
    @SerializedName("init_timeout") private val initTimeout: Long,
    @SerializedName("early_init") private val earlyInit: Boolean?,
    @SerializedName("mode") private val mode: String?,
) {
    /** A null or blank mode means MEDIATION, as for waterfall instances; an unknown one throws. */
    fun toPartner() = Partner(
        id = id,
        name = name,
        classname = classname,
        params = params.orEmpty(),
        bidConfig = bidConfig?.mapValues { (_, slots) -> slots.map(SlotDto::toBidSlot) },
        initTimeout = initTimeout,
        earlyInit = earlyInit ?: false,
        mode = if (mode.isNullOrBlank()) AdFormatType.MEDIATION
        else AdFormatType.entries.firstOrNull { it.value == mode } ?: error("Unknown Mode: $mode"),
    )
}
