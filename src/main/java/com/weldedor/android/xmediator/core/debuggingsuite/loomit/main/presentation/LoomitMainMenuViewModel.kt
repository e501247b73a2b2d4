/*
 * Backs the Loomit main menu with two state flows: the forced A/B test and a loading flag.
 * onResume launches a reload on the owned scope. resetABTest resets a test and then reloads within
 * the caller's coroutine. onCleared cancels the scope, so any later onResume launch is cancelled
 * before it runs.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class LoomitMainMenuViewModel(
    private val getAbTestWithForcedGroupsAction: GetABTestWithForcedGroupsAction,
    private val resetAbTestGroup: ResetABTestGroup,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : LoomitMainMenuContract {
    /**
     * Starts as null, so the menu shows no forced test until the first load finishes.
     */
    private val forcedAbTestState = MutableStateFlow<ForcedABTestUI?>(null)
    override val forcedAbTest: Flow<ForcedABTestUI?>
        get() = forcedAbTestState
    private val loadingState = MutableStateFlow(false)
    override val isLoading: Flow<Boolean>
        get() = loadingState

    suspend fun loadForcedAbTest() {
        loadingState.value = true
        try {
            forcedAbTestState.value = getAbTestWithForcedGroupsAction.execute()
        } finally {
            loadingState.value = false
        }
    }

    override fun onCleared() {
        scope.cancel()
    }

    override fun onResume() {
        scope.launch {
            loadForcedAbTest()
        }
    }

    override suspend fun resetABTest(abTestId: Int) {
        resetAbTestGroup.execute(abTestId)
        loadForcedAbTest()
    }
}
