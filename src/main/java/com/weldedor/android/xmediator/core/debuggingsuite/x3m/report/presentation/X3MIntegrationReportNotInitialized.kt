/*
 * Fixed report for when there is no live data. networkInfo emits SdkNotInitialized once and
 * completes, and shareInfo completes without emitting. Both callbacks do nothing, so a share click
 * never produces a share request.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/** Stands in while the SDK is not ready: the report says so and there is nothing to share. */
internal class X3MIntegrationReportNotInitialized : IntegrationReportContract {
    override val networkInfo: Flow<NetworkInfo> = flowOf(NetworkInfo.SdkNotInitialized)
    override val shareInfo: Flow<ShareInfo> = emptyFlow()

    override fun onShareClicked() {}
    override fun onCleared() {}
}
