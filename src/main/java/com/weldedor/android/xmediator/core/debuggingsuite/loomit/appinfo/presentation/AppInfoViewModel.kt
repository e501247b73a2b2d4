/*
 * Holds app info in a state flow that starts at placeholder values. Each value from GetAppInfo's
 * flow overwrites it, collected on the scope from construction. A share click copies whatever the
 * state holds at that moment into a ShareAppInfo and emits it on a shared flow with no replay, so
 * only collectors already subscribed receive it. onCleared cancels the scope, ending both the
 * collection and any later share launches.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.report.domain.action.GetAppInfo
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class AppInfoViewModel(
    private val getAppInfoUseCase: GetAppInfo,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : AppInfoContract {
    private val mutableAppInfoState = MutableStateFlow(AppInfoUI.noData())
    private val appInfoState: MutableStateFlow<AppInfoUI> = mutableAppInfoState
    private val mutableShareAppInfoEvents = MutableSharedFlow<ShareAppInfo>()
    private val shareAppInfoEvents: SharedFlow<ShareAppInfo> = mutableShareAppInfoEvents.asSharedFlow()

    init {
        scope.launch {
            getAppInfoUseCase
                .execute()
                .collect { appInfo -> mutableAppInfoState.value = appInfo }
        }
    }

    override val appInfoUI: Flow<AppInfoUI>
        get() = appInfoState

    override val shareAppInfo: Flow<ShareAppInfo>
        get() = shareAppInfoEvents

    override fun onCleared() {
        scope.cancel()
    }

    override fun onShareClicked() {
        scope.launch {
            // Before the first fetched value arrives, this shares the "N/D" placeholders.
            val appInfo = ShareAppInfo.from(mutableAppInfoState.value)
            mutableShareAppInfoEvents.emit(appInfo)
        }
    }
}
