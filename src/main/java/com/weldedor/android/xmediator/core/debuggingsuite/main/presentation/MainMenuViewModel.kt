/*
 * Backs the debugging suite's main menu by copying the selected network and whether any testing
 * tools exist into state flows that the view collects. Construction launches two coroutines on the
 * scope, which defaults to an IO one. Finishing a test clears the selected network in the
 * background. onCleared cancels the scope, which ends all of this work.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.action.GetAvailableTools
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class MainMenuViewModel(
    private val getSelectedNetworkAction: GetSelectedNetwork,
    private val getAvailableToolsAction: GetAvailableTools,
    private val clearSelectedNetworkAction: ClearSelectedNetwork,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : MainMenuContract {

    /**
     * These start at null and false, so collectors see no network and no tools until the init
     * coroutines deliver values.
     */
    private val selectedNetworkState = MutableStateFlow<String?>(null)
    override val selectedNetwork: Flow<String?> = selectedNetworkState
    private val showTestingToolsState = MutableStateFlow(false)
    override val showTestingTools: Flow<Boolean> = showTestingToolsState

    override fun onCleared() {
        // After cancellation the scope starts no new launches, so any later finish clicks do
        // nothing.
        scope.cancel()
    }

    override fun onFinishTestClicked() {
        scope.launch {
            clearSelectedNetworkAction.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "Menu - Stopped In-App Test" }
        }
    }

    init {
        scope.launch {
            getSelectedNetworkAction.executeAsFlow()
                .collect {
                    selectedNetworkState.value = it
                }
        }
        scope.launch {
            // This is checked once at construction, so later changes to the tool list are not
            // picked up.
            showTestingToolsState.value = getAvailableToolsAction.execute().isNotEmpty()
        }
    }
}
