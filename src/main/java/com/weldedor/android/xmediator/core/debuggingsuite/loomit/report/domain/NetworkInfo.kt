/*
 * Represents the three outcomes of gathering adapter status: SDK not initialized, success with
 * integrated and missing adapters, or failure.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain

import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus

internal sealed class NetworkInfo {
    object SdkNotInitialized : NetworkInfo()
    class Success(
        val successAdapters: List<NetworkStatus.Successful>,
        val missingAdapters: List<NetworkStatus.MissingAdapter>
    ) : NetworkInfo() {
        /**
         * True only when both lists are empty.
         */
        fun hasNoAdapters(): Boolean = successAdapters.isEmpty() && missingAdapters.isEmpty()
    }
    object Failed : NetworkInfo()
}
