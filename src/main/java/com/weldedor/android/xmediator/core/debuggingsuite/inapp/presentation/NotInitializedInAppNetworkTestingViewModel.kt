package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf

/** Stands in while the SDK is not ready: an empty list, and nothing to start or stop. */
internal class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {
    override val networks: Flow<List<NetworkUI>> = flowOf(emptyList())
    override val navigation: Flow<Unit> = emptyFlow()

    override fun onNetworkSelected(index: Int) {}
    override fun stopTest() {}
}
