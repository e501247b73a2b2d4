/*
 * Implements MainMenuContract with fixed single-value flows, reporting no selected network and
 * hidden testing tools, and with callbacks that do nothing.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class MainMenuNotInitialized : MainMenuContract {

    override val selectedNetwork: Flow<String?> = flowOf(null)
    override val showTestingTools: Flow<Boolean> = flowOf(false)

    override fun onCleared() {}

    override fun onFinishTestClicked() {}
}
