package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.lang.ref.WeakReference

/**
 * It loads only through the app-open adapter path, whatever the config's format.
 */
internal class AdRepoLoader : AdLoadable<AppOpenAdapter> {

    override suspend fun load(
        creator: AdapterCreator,
        config: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<*>
    ) = creator.loadAppOpenAdapter(config.params, application = application, placementRef = reference)
}
