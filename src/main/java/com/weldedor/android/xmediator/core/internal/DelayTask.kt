/*
 * Suspends the caller for a fixed millisecond delay on every invocation.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.delay

internal class DelayTask(private val delayInMilliseconds: Long) {

    suspend operator fun invoke() = delay(delayInMilliseconds)
}
