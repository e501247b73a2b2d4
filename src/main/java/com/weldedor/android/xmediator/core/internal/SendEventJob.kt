/*
 * Runs OnReportClosed for this load result inside the owner data store's withSemaphore block.
 */
package com.weldedor.android.xmediator.core.internal

class SendEventJob(
    private val owner: AdWaterfallManager,
    private val loadInfo: AdapterLoadSuccess,
) {
    suspend fun run() {
        owner.dataStore.withSemaphore("") { OnReportClosed(owner, loadInfo).run() }
    }
}
