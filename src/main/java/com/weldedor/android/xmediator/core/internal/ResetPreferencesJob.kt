/*
 * Suspending job whose only work is to call initialize on the given SessionTimingRepository.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class ResetPreferencesJob(private val store: SessionTimingRepository) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    store.initialize()
  }
}
