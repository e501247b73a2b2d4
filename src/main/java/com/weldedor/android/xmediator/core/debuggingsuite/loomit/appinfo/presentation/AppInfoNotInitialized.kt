package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/**
 * Contract that only exposes placeholder app info
 * and never emits share events.
 */
internal class AppInfoNotInitialized : AppInfoContract {
    /**
     * Emits the placeholder once and completes.
     */
    override val appInfoUI: Flow<AppInfoUI> = flowOf(AppInfoUI.noData())

    /**
     * Completes without emitting, so collectors of share events never receive anything.
     */
    override val shareAppInfo: Flow<ShareAppInfo> = emptyFlow()

    override fun onShareClicked() {}

    override fun onCleared() {}
}
