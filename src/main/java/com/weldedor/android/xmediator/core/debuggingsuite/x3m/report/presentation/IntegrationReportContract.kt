/*
 * Report screens collect networkInfo for the adapter state and shareInfo for share requests.
 * onShareClicked asks for a share, and onCleared ends the implementation's background work.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow

/** X3M integration report: adapters found and missing, and the report to share as JSON. */
internal interface IntegrationReportContract {
    val networkInfo: Flow<NetworkInfo>
    val shareInfo: Flow<ShareInfo>

    fun onShareClicked()
    fun onCleared()
}
