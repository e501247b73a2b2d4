package com.weldedor.android.xmediator.core.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AdapterRegistry(
    private val reflectionNetworkLoader: ReflectionNetworkLoader,
    private val adapterConfig: AdapterConfig
) {
    private val adapters = hashMapOf<String, AdapterCreator>()
    /**
     * The mutex serializes lookup and load, so concurrent callers for one class name trigger a
     * single load.
     */
    private val mutex = Mutex()

    suspend fun getOrLoad(instanceClassName: String): Either<AdapterLoadError, AdapterCreator> = mutex.withLock {
        if (adapters.containsKey(instanceClassName)) {
            success(adapters[instanceClassName]!!)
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
     * Takes no lock and uses no cache, so each call builds a new AdapterCreator from the current
     * adapterConfig.
     */
    fun loadAdapter(instanceClassName: String): Either<AdapterLoadError, AdapterCreator> {
        return when (val result = reflectionNetworkLoader.loadNetwork(instanceClassName)) {
            is Either.Error -> error(result.error)
            is Either.Success -> success(
                AdapterCreator(
                    network = result.value,
                    appContext = adapterConfig.applicationContext,
                    adapterOptions = adapterConfig.adapterOptions,
                    instanceId = adapterConfig.instanceId,
                    adIds = adapterConfig.adIds,
                    bundleId = adapterConfig.bundleId
                )
            )
        }
    }
}
