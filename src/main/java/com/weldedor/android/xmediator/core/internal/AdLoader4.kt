package com.weldedor.android.xmediator.core.internal

import android.app.Application
import java.lang.ref.WeakReference

/**
 * Loads native ads only: every instance goes through loadNativeAdapter with its params, regardless
 * of other fields.
 */
class AdLoader4 : AdLoadable {

    override suspend fun load(
        adapterCreator: AdapterCreator,
        instance: WaterfallInstance,
        application: Application,
        activityWeak: WeakReference<Any>?
    ): AdapterResult = adapterCreator.loadNativeAdapter(instance.params, application, activityWeak)
}
