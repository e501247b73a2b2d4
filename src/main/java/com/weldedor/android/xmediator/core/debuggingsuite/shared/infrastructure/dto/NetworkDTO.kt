/*
 * Holds one network entry as Gson reads it from JSON, with snake_case keys mapped to fields; both
 * vendor ids may be absent and then stay null.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class NetworkDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("ac_vendor_id")
    val acVendorId: Int?,
    @SerializedName("tcf_vendor_id")
    val tcfVendorId: Int?,
    @SerializedName("sdks_classnames")
    val sdksClassnames: List<String>,
)
