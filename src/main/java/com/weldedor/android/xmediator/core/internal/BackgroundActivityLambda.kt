package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.adprovider.adrepository.iaf.IAFBackgroundActivity
import kotlinx.coroutines.withContext

internal object BackgroundActivityLambda {

    /**
     * The dismiss notice waits until the background deferred is ready and is then sent on the
     * loadable's dispatcher context.
     */
    suspend operator fun invoke(loadable: IafFullscreenLoadable) {
        IAFBackgroundActivity.deferred.awaitReady2()
        withContext(loadable.dispatchers.context) {
            loadable.adEventListener.adDismissNotifier.notifyAdDismissed()
        }
    }
}
