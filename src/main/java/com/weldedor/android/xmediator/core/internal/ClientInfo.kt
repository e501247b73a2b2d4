/*
 * Gson-serialized model of the SDK version, client version and adapter versions, sent under the
 * snake_case names; the SDK version is fixed, not passed in.
 */
package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class ClientInfo(
    clientVersion: String?,
    adapterVersions: Map<String, String>,
) {
    @SerializedName("sdk_version")
    private val sdkVersion: String = "1.178.0"

    @SerializedName("client_version")
    private val clientVersion: String? = clientVersion

    @SerializedName("adapter_versions")
    private val adapterVersions: Map<String, String> = adapterVersions
}
