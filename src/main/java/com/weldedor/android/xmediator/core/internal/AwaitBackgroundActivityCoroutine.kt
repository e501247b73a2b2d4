/*
 * Suspends until awaitReady returns, then runs AdDismissLambda with the owner and the enabled flag
 * on the dispatcher from the owner's config.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.withContext

internal class AwaitBackgroundActivityCoroutine(
    private val owner: PartnerRegistry,
    private val enabled: Boolean,
) {
    suspend operator fun invoke() {
        awaitReady()

        withContext(owner.config.dispatcher.value) {
            AdDismissLambda(owner, enabled)()
        }
    }
}
