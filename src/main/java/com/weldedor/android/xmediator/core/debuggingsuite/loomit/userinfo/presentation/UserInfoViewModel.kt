/*
 * Connects GetUserInfo to the contract. Construction starts collecting user info into a state flow
 * that begins with placeholder data. A share click snapshots the current state into a payload that
 * is emitted on a shared flow. Both jobs run in one scope, which onCleared cancels.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.GetUserInfo
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.userinfo.domain.ShareUserInfo
import com.weldedor.android.xmediator.core.internal.DispatcherHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

internal class UserInfoViewModel(
	private val getUserInfo: GetUserInfo,
	private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io())
) : UserInfoContract {

	private val mutableUserInfoState = MutableStateFlow(UserInfoUI.noData())
	private val userInfoState = mutableUserInfoState

	/**
	 * With no replay or buffer, emit drops the payload when nobody is collecting, and otherwise
	 * suspends until every subscriber has taken it.
	 */
	private val shareEvents = MutableSharedFlow<ShareUserInfo>()
	private val shareFlow = shareEvents.asSharedFlow()

	init {
		scope.launch {
			getUserInfo.execute().collect { userInfo ->
				mutableUserInfoState.value = userInfo
			}
		}
	}

	override fun onCleared() {
		// Once the scope is cancelled, the state stops updating and later share clicks launch
		// nothing.
		scope.cancel()
	}

	override fun onShareClicked() {
		scope.launch {
			val data = ShareUserInfo.from(mutableUserInfoState.value)
			shareEvents.emit(data)
		}
	}

	override val shareUserInfo: Flow<ShareUserInfo>
		get() = shareFlow

	override val userInfoUI: Flow<UserInfoUI>
		get() = userInfoState
}
