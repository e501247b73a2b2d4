/*
 * Converts adapter status into a Gson-serializable summary for sharing. Integrated adapters carry
 * versions, while missing ones carry only a partner name. Either a NetworkInfo result or a raw
 * list of NetworkStatus can be the source. The SerializedName annotations fix the JSON keys even
 * if the properties are renamed.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.google.gson.annotations.SerializedName
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

/**
 * The private constructor forces creation through the from factories.
 */
internal class ShareInfo private constructor(
    @SerializedName("integratedAdapters") val integratedAdapters: List<AdapterShareInfo>?,
    @SerializedName("missingIntegration") val missingIntegration: List<AdapterShareInfo>?
) {

    class AdapterShareInfo private constructor(
        @SerializedName("partnerName") val partnerName: String,
        @SerializedName("adapterVersion") val adapterVersion: String? = null,
        @SerializedName("sdkVersion") val sdkVersion: String? = null
    ) {
        companion object {
            fun from(adapter: NetworkStatus.Successful): AdapterShareInfo {
                return AdapterShareInfo(
                    partnerName = adapter.name,
                    adapterVersion = adapter.adapterVersion,
                    sdkVersion = adapter.sdkVersion
                )
            }

            /**
             * Missing adapters carry only the name, so both versions stay null.
             */
            fun from(adapter: NetworkStatus.MissingAdapter): AdapterShareInfo {
                return AdapterShareInfo(
                    partnerName = adapter.name
                )
            }
        }
    }

    companion object {
        fun from(networkInfo: NetworkInfo): ShareInfo {
            // SdkNotInitialized and Failed yield null for both lists, unlike a Success with no
            // adapters, which yields two empty lists.
            val (integratedAdapters, missingIntegration) = when (networkInfo) {
                is NetworkInfo.Success -> Pair(
                    networkInfo.successAdapters.map { adapter -> AdapterShareInfo.from(adapter) },
                    networkInfo.missingAdapters.map { adapter -> AdapterShareInfo.from(adapter) }
                )
                else -> Pair(null, null)
            }
            return ShareInfo(
                integratedAdapters = integratedAdapters,
                missingIntegration = missingIntegration
            )
        }

        /**
         * Entries are sorted by subtype, and statuses that are neither Successful nor
         * MissingAdapter are dropped. Both lists are always non-null, though they may be empty.
         */
        fun from(networkInfo: List<NetworkStatus>): ShareInfo {
            return ShareInfo(
                integratedAdapters = networkInfo.filterIsInstance<NetworkStatus.Successful>().map { adapter ->
                    AdapterShareInfo.from(adapter)
                },
                missingIntegration = networkInfo.filterIsInstance<NetworkStatus.MissingAdapter>().map { adapter ->
                    AdapterShareInfo.from(adapter)
                }
            )
        }
    }
}
