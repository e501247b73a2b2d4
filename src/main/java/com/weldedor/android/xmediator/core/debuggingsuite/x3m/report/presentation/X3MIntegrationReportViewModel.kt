/*
 * Collects GetNetworksInfo in its own scope from construction and keeps the newest result in a
 * state flow. networkInfo reads that state with the initial null filtered out, so a late collector
 * still gets the current report at once. A share click turns the current report into a ShareInfo
 * and emits it on a shared flow with no replay, so only collectors active at that moment receive
 * it. onCleared cancels the scope, which stops the collection and any pending share emission.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.NetworkInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.ShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.action.GetNetworksInfo
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/** Follows GetNetworksInfo; a share click emits the latest report. */
internal class X3MIntegrationReportViewModel(
    private val getNetworksInfo: GetNetworksInfo,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : IntegrationReportContract {

    private val networkInfoState = MutableStateFlow<NetworkInfo?>(null)
    private val shareEvents = MutableSharedFlow<ShareInfo>()

    override val networkInfo: Flow<NetworkInfo> = networkInfoState.filterNotNull()
    override val shareInfo: Flow<ShareInfo> = shareEvents

    init {
        scope.launch { getNetworksInfo.execute().collect { networkInfoState.value = it } }
    }

    override fun onShareClicked() {
        // Before the first report arrives, a click does nothing.
        val info = networkInfoState.value ?: return
        scope.launch { shareEvents.emit(ShareInfo.from(info)) }
    }

    override fun onCleared() {
        scope.cancel()
    }
}
