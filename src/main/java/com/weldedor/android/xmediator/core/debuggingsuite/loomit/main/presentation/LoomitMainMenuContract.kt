/*
 * Defines what the Loomit main menu screen observes, namely the forced A/B test and a loading
 * flag, together with lifecycle hooks and a suspending reset of one test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow

internal interface LoomitMainMenuContract {
    val forcedAbTest: Flow<ForcedABTestUI?>
    val isLoading: Flow<Boolean>

    fun onCleared()
    fun onResume()
    suspend fun resetABTest(abTestId: Int)
}
