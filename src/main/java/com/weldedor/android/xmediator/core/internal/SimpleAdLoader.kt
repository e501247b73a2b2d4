package com.weldedor.android.xmediator.core.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

internal class SimpleAdLoader(
    dispatcherList: DispatcherHolder,
    private val dataSource: AdCacheSource,
    private val displayListener: AdSlot2,
    private val closeHandler: PromiseSelector,
    private val provider: AdFormat2,
    private val loadHandler: AdPromiseListener
) : AdRemoteSource {
    private val tag = "$provider(adRepository)"
    /**
     * SupervisorJob keeps a failing child coroutine from cancelling its siblings in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcherList.dispatcher.value)

    override suspend fun onClose(adId: String) {
        AdRepoLogger.logDebug(tag) {
            "#onClose $adId"
        }
        displayListener.closeAd(adId)
    }

    override suspend fun dispatchOnIo(loadData: AdLoadData) {
        // The caller suspends until the load block finishes on the IO dispatcher.
        withContext(Dispatchers.IO) {
            loadData.ioBlock(loadHandler = loadHandler)
        }
    }

    override suspend fun handleEvent(configuration: AdTypeConfiguration) {
        // Loading is started by the display listener from the given configuration.
        displayListener.startLoadJob(configuration)
    }
}
