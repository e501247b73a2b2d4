package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import kotlinx.coroutines.flow.Flow

/** In-app testing screen: the testable networks, and a signal to close after a start or stop. */
internal interface InAppNetworkTestingContract {
    val networks: Flow<List<NetworkUI>>
    val navigation: Flow<Unit>

    fun onNetworkSelected(index: Int)
    fun stopTest()
}
