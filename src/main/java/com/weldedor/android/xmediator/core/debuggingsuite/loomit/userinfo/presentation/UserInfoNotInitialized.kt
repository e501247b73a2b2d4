/*
 * A no-op implementation of the contract that reports placeholder data once and ignores both
 * callbacks.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

internal class UserInfoNotInitialized : UserInfoContract {

    private val userInfoUiFlow = flowOf(UserInfoUI.noData())
    /**
     * An empty flow completes at once, so collectors of shareUserInfo receive nothing.
     */
    private val shareUserInfoFlow = emptyFlow<ShareUserInfo>()

    override fun onCleared() {}
    override fun onShareClicked() {}

    override val shareUserInfo: Flow<ShareUserInfo>
        get() = shareUserInfoFlow
    override val userInfoUI: Flow<UserInfoUI>
        get() = userInfoUiFlow
}
