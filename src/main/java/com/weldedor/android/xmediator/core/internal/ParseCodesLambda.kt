/*
 * Splits a comma-separated host string, for example "a,b" into two entries, and applies withHttps
 * to each. It then saves the list through a host config that must be a HostSwitcher.
 */
package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope

internal class ParseCodesLambda(
    private val hostFailureHandler: HostFailureHandler,
    private val codes: String,
) {
    suspend fun invoke(scope: CoroutineScope) {
        (hostFailureHandler.hostConfig as HostSwitcher)
            .saveHosts(ArrayList(codes.split(",").map { HostFailureHandler.withHttps(it) }))
    }
}
