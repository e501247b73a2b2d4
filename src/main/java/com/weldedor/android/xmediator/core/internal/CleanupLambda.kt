/*
 * Calls showFirstAd on the given PartnerRegistry when invoked, suspending.
 */
package com.weldedor.android.xmediator.core.internal

internal class CleanupLambda(
    val adsManager: PartnerRegistry
) {
    suspend operator fun invoke() {
        adsManager.showFirstAd()
    }
}
