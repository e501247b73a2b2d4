/*
 * Declares the X3M main menu's two observable values, a teardown call and the action that ends an
 * in-app test.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.main.presentation

import kotlinx.coroutines.flow.Flow

/** X3M main menu: the network forced for in-app testing and whether testing tools exist. */
internal interface MainMenuContract {
    val selectedNetwork: Flow<String?>
    val showTestingTools: Flow<Boolean>

    fun onCleared()
    fun onFinishTestClicked()
}
