/*
 * Suspending task that logs a wait message, pauses for the given milliseconds, then runs
 * ShowNextAdAction for the given slot on the registry's configured dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class NextAdDelayLambda(
  private val delayMillis: Long,
  private val adManager: PartnerRegistry,
  private val adSlot: IafSequenceItem,
) : suspend (CoroutineScope) -> Unit {

  override suspend operator fun invoke(scope: CoroutineScope) {
    LogHelper.logInfo("IAFFullscreenLoadable") { buildWaitingMessage(delayMillis) }
    // Suspends without blocking a thread; if the coroutine is cancelled during the wait, the next
    // ad is not shown.
    delay(delayMillis)
    // The action runs on the configured dispatcher rather than on whichever thread resumed after
    // the delay.
    withContext(adManager.config.dispatcher.value) {
      ShowNextAdAction(adManager, adSlot).invoke()
    }
  }

  private companion object {
    private fun buildWaitingMessage(delayMillis: Long?): String {
      return "Waiting ${delayMillis}ms before showing next ad"
    }
  }
}
