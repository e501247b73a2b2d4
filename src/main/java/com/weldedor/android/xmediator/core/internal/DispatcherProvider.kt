/*
 * Every member resolves to Dispatchers.IO or Dispatchers.Main. The Lazy wrappers only defer
 * reading those singletons.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The coroutine dispatchers the engine runs on: background work on IO, callbacks on main. */
class DispatcherProvider {
    val dispatcher: Lazy<CoroutineDispatcher> = lazy { Dispatchers.IO }
    val mainContext: Lazy<CoroutineContext> = lazy { Dispatchers.Main }
    val main: CoroutineDispatcher get() = Dispatchers.Main
    val mainDispatcher: CoroutineDispatcher get() = Dispatchers.Main

    /**
     * Gives the same dispatcher that dispatcher.value holds.
     */
    fun getIO(): CoroutineDispatcher = Dispatchers.IO
}
