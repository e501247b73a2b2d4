/*
 * Declares operations on ad caches, keyed by AdFormat: popping or editing cached entries, reading
 * configurations, showing an ad, and subscribing or unsubscribing an EntryListener for cache
 * services. The suspend functions must be called from a coroutine.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.adrepository.domain

import android.app.Activity
import com.weldedor.android.xmediator.core.internal.AdFormat
import com.weldedor.android.xmediator.core.internal.EntryListener

internal interface AdRepositoryInspectorDataProvider {
    fun popCache(type: AdFormat)

    fun popEditAd(type: AdFormat, newEcpm: Float, newPriority: Int)

    fun isFillOnClose(type: AdFormat, placementId: String): Boolean

    suspend fun getConfigurations(): List<ConfigInfo>

    fun showAd(activity: Activity, type: AdFormat)

    suspend fun subscribeToCacheServices(delegate: EntryListener)

    fun unsubscribeFromCacheServices(delegate: EntryListener)
}
