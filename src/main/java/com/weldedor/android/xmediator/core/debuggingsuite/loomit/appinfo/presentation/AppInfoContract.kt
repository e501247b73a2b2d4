/*
 * Declares what the app info block needs: a flow to display, a flow of share payloads, a share
 * click handler and a teardown call.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.appinfo.domain.ShareAppInfo
import kotlinx.coroutines.flow.Flow

/** App info block of the main menus: what it shows and the JSON it shares. */
internal interface AppInfoContract {
    val appInfoUI: Flow<AppInfoUI>
    val shareAppInfo: Flow<ShareAppInfo>

    fun onShareClicked()
    fun onCleared()
}
