/*
 * Declares the user info presentation surface: display state and share payloads as flows, plus
 * share-click and cleanup callbacks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo

import kotlinx.coroutines.flow.Flow

internal interface UserInfoContract {
    fun onCleared()
    fun onShareClicked()
    val shareUserInfo: Flow<ShareUserInfo>
    val userInfoUI: Flow<UserInfoUI>
}
