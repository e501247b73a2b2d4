/*
 * Waits until awaitReady returns, then runs AdDismissLambda with true on the loadable's configured
 * dispatcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.withContext

internal object BackgroundActivityLambda {

    suspend operator fun invoke(loadable: IafFullscreenLoadable) {
        awaitReady()
        withContext(loadable.config.dispatcher.value) {
            AdDismissLambda(loadable, true)()
        }
    }
}
