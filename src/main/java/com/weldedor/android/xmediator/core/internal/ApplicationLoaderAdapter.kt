package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.lang.ref.WeakReference

/**
 * Loads through the rewarded adapter path regardless of the instance's ad format.
 */
internal class ApplicationLoaderAdapter : AdLoadable {
    override suspend fun load(creator: AdapterCreator, instance: WaterfallInstance, application: Application, reference: WeakReference<*>): Any? {
        return creator.loadRewardedAdapter(instance.params, application, reference)
    }
}
