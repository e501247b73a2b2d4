/*
 * Loads the testable network names once and combines them with the persisted selection to build
 * rows. A row tap or a stop becomes a repository write followed by a navigation signal. The only
 * local state is the loaded name list, and taps are resolved against it by index, so they have no
 * effect until loading finishes. All work runs in the injected scope, which defaults to the IO
 * dispatcher.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.internal.DispatcherHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** Lists the testable networks with the one under test marked; starting or stopping a test closes the screen. */
internal class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
    private val scope: CoroutineScope = CoroutineScope(DispatcherHolder.io()),
) : InAppNetworkTestingContract {

    /**
     * Starts empty and is filled once by init. Row indexes coming from the screen refer to this
     * list.
     */
    private val testableNetworks = MutableStateFlow<List<String>>(emptyList())
    /**
     * The extra buffer slot lets emit proceed while a collector is busy. With no collector at all,
     * the signal is dropped, because there is no replay.
     */
    private val navigationEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Re-emits whenever either the name list or the stored selection changes. For example, names
     * [A, B] with selection B give rows A unselected and B selected.
     */
    override val networks: Flow<List<NetworkUI>> =
        combine(testableNetworks, getSelectedNetwork.executeAsFlow()) { names, selected ->
            names.map { NetworkUI(it, it == selected) }
        }
    override val navigation: Flow<Unit> = navigationEvents

    init {
        // Until this load completes, networks emits an empty list as soon as the selection flow
        // emits.
        scope.launch { testableNetworks.value = getTestableNetworks.execute() }
    }

    override fun onNetworkSelected(index: Int) {
        // An index outside the loaded list, including any tap made before loading ends, is
        // ignored.
        val name = testableNetworks.value.getOrNull(index) ?: return
        scope.launch {
            saveSelectedNetwork.execute(name)
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Testing - Started test with $name" }
            // Emitted only after the save returns, so the screen closes with the selection already
            // persisted.
            navigationEvents.emit(Unit)
        }
    }

    override fun stopTest() {
        scope.launch {
            // The clear completes before the log line and the close signal, in the same order as a
            // start.
            clearSelectedNetwork.execute()
            XMediatorLogger.info(Category.debuggingSuite) { "In-App Testing - Stopped test" }
            navigationEvents.emit(Unit)
        }
    }
}
