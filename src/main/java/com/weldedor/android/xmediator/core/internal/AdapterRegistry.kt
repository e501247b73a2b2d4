package com.weldedor.android.xmediator.core.internal

import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterBannerSizeResolver
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The network facades created so far, one per adapter class name, made by reflection on first use. */
internal class AdapterRegistry(
    private val reflectionNetworkLoader: ReflectionNetworkLoader,
    private val dispatcherProvider: DispatcherProvider,
    private val consentSource: ConsentSnapshotProvider,
    private val clock: Clock,
    private val userProperties: UserPropertiesHolder,
) : MediationProvider {
    private val adapters = ConcurrentHashMap<String, AppAdQualityInitializer>()
    /**
     * The mutex serializes lookup and load, so concurrent callers for one class name trigger a
     * single load.
     */
    private val mutex = Mutex()

    suspend fun getOrLoad(instanceClassName: String): Either<AdapterLoadError, AppAdQualityInitializer> = mutex.withLock {
        if (adapters.containsKey(instanceClassName)) {
            adapters[instanceClassName]!!.success()
        } else {
            // Only successful loads are cached; a failed name is retried by reflection on the next
            // call.
            loadAdapter(instanceClassName).also { result ->
                when (result) {
                    is Either.Success -> adapters[instanceClassName] = result.value
                    is Either.Error -> Unit
                }
            }
        }
    }

    /**
     * Takes no lock and uses no cache, so each call builds a new facade around a new network
     * instance.
     */
    fun loadAdapter(instanceClassName: String): Either<AdapterLoadError, AppAdQualityInitializer> {
        return when (val result = reflectionNetworkLoader.loadNetwork(instanceClassName)) {
            is Either.Error -> result.error.error()
            is Either.Success -> AppAdQualityInitializer(result.value, dispatcherProvider, null, consentSource, clock, userProperties).success()
        }
    }

    fun networkOf(instanceClassName: String) = adapters[instanceClassName]?.network

    /** The first height that a registered network sizing its own adaptive banners gives. */
    override fun resolveAdaptiveHeight(context: Context, screenWidthDp: Int, maxWidthDp: Int?): Int? = adapters.values.map { it.network }
        .filterIsInstance<MediationAdapterBannerSizeResolver>().firstNotNullOfOrNull { it.calculateAdaptiveHeight(context, screenWidthDp, maxWidthDp) }
}
