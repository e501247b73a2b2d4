/*
 * Loads app-open adapters: load passes the configuration's params, the application and the weak
 * activity reference to the initializer's loadAppOpenAdapter and returns its result.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import java.lang.ref.WeakReference

internal class AdRepoLoader : AdLoadable<AppOpenAdapter> {

    override suspend fun load(
        creator: AppAdQualityInitializer,
        config: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ) = creator.loadAppOpenAdapter(config.params, application, reference)
}
