/*
 * Once the session listener reports ready, it launches the owner's session creation coroutine in
 * the owner's scope, on the owner's background dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

internal class CoroutineLauncher(private val owner: StateHandler) : SessionListener {
    override fun onReady() {
        val context: CoroutineContext = owner.dispatchers.background.value
        owner.scope.launch(context) {
            owner.sessionCreationCoroutine()
        }
    }
}
