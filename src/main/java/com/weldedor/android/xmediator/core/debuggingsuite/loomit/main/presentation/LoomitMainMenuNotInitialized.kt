/*
 * Inert implementation of the menu contract: each flow emits one fixed value (no forced test, not
 * loading) and completes, and the lifecycle and reset calls do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class LoomitMainMenuNotInitialized : LoomitMainMenuContract {
    /**
     * Each collector of this cold flow receives a single null and then completion.
     */
    private val forcedAbTestFlow: Flow<ForcedABTestUI?> = flowOf(null)
    private val loadingFlow: Flow<Boolean> = flowOf(false)

    override val forcedAbTest: Flow<ForcedABTestUI?>
        get() = forcedAbTestFlow
    override val isLoading: Flow<Boolean>
        get() = loadingFlow

    override fun onCleared() {
    }

    override fun onResume() {
    }

    override suspend fun resetABTest(abTestId: Int) {
    }
}
