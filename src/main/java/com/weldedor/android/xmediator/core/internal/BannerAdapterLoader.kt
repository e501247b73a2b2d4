/*
 * Loads a banner adapter of the size fixed at construction through AppAdQualityInitializer,
 * passing on the instance's params, the application and a weakly held activity.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.lang.ref.WeakReference

internal class BannerAdapterLoader(private val size: BannerSize) : AdLoadable<BannerAdapterWrapper> {
    override suspend fun load(
        adapterCreator: AppAdQualityInitializer,
        instance: WaterfallAdapterConfiguration,
        context: Application,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapterWrapper> {
        // An Error result's error is passed on unchanged as an Error. A Success value is wrapped
        // in BannerAdapterWrapper, so callers receive the AdLoadable type.
        return when (val result = adapterCreator.loadBannerAdapter(size, instance.params, context, activity)) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                BannerAdapterWrapper(result.value).success()
            }
        }
    }
}
