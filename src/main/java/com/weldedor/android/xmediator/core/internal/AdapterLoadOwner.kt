package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.withContext

/**
 * Drives one adapter load and reports to the listener; onLoaded or onLoadFailed clears it, so each
 * reaches the listener at most once.
 */
internal class AdapterLoadOwner(
    private val adInstanceUuid: String,
    private val adapterFactory: AdapterRegistry,
    private val dispatcherHolder: DispatcherProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val adapterInitializer: AdLoadable,
    private val clock: Clock,
    private val partnerResolver: MediationNetworkMappingService,
    private val eventTracker: Tag,
) : AdapterLoader {
    private val clockFunction = MainThreadRunner

    private var loadable: Loadable? = null
    private var loadListener: AdWaterfallCallback? = null

    private var loadTimer: DelayedCallbackTimer? = null
    private var initTimeoutTimer: DelayedCallbackTimer? = null

    private var partnerName: String? = null

    override suspend fun load(
        priceInfo: PriceInfo2,
        loadListener: AdWaterfallCallback,
        loadTimer: DelayedCallbackTimer,
        loadInitTimer: DelayedCallbackTimer,
        placementParams: CustomProperties
    ) {
        val instance = priceInfo.instance
        partnerName = instance.partnerName
        XMediatorLogger.debug(Category.adapterLoader) { "(${adInstanceUuid}) ${instance.partnerName} (iid:${instance.instanceId}) $instance" }
        this.loadTimer = loadTimer

        // Without this toggle no init timer is kept and the load timer alone covers both
        // initialization and loading.
        if (XMediatorToggles.adapterInitTimeout) {
            this.initTimeoutTimer = loadInitTimer
        }

        this.loadListener = loadListener

        // Timers start before the adapter lookup and init, so that time counts toward the
        // timeouts.
        startTimeoutTimers(priceInfo)

        val start = clock.now()

        val adapterCreatorEither = adapterFactory.getOrLoad(instance.adapterClass)
        val result = when (adapterCreatorEither) {
            is Either.Error -> error(adapterCreatorEither.error)
            is Either.Success -> adapterCreatorEither.value.let { adapterCreator ->
                val initResult = withContext(dispatcherHolder.main) {
                    adapterInitializer.initialize(
                        adapterCreator,
                        instance,
                        application,
                        activityRef
                    )
                }
                when (initResult) {
                    is Either.Error -> error(initResult.error)
                    is Either.Success -> success(adapterCreator)
                }
            }
        }

        val adapterResult = when (result) {
            is Either.Error -> error(result.error)
            is Either.Success -> result.value.let { adapterCreator ->
                eventTracker.onAdapterInitialized(instance.adapterClass)
                // Initialization has finished, so an init timeout must no longer fire.
                initTimeoutTimer?.cancel()
                logInfo(priceInfo) { "Loading" }

                val paramsId = instance.additionalParameters["local_params_id"] as? String ?: ""

                // Parameters stored locally under this id are merged in and consumed; the id key itself is not forwarded.
                val incomingParams = instance.additionalParameters
                val storedParams = MediationKeyStore.values[paramsId] ?: emptyMap()
                // On a key clash the incoming value wins over the stored one, e.g. stored
                // {a=1,b=2} + incoming {b=3} gives {a=1,b=3}.
                val mergedParams = storedParams + incomingParams
                // The stored entry is consumed, so a second load with the same id finds nothing;
                // with no id the empty-string key is used.
                MediationKeyStore.values.remove(paramsId)
                val finalAdditionalParameters = HashMap(
                    mergedParams.filterKeys { it != "local_params_id" }
                )

                // These identity keys overwrite any same-named entries from the merged parameters.
                finalAdditionalParameters.apply {
                    this["ad_instance_uuid"] = adInstanceUuid
                    this["ad_instance_partner_name"] = instance.partnerName
                    this["ad_instance_iid"] = instance.instanceId
                    placementParams.getString("app_ad_space")?.let { appAdSpace ->
                        this["adapter_ad_space"] = appAdSpace
                    }
                }.let { map ->
                    instance.copy(additionalParameters = map).let { adLoadStaticInfo ->
                        adapterInitializer.createLoadable(adapterCreator, adLoadStaticInfo, application, activityRef)
                    }
                }
            }
        }

        val loadResult = when (adapterResult) {
            is Either.Error -> error(adapterResult.error)
            is Either.Success -> loadAdapter(adapterResult.value, priceInfo)
        }

        loadResult.toLoadResult(
            priceInfo = priceInfo,
            latency = (clock.now() - start).toDuration(DurationUnit.MILLISECONDS)
        ).also { result ->
            this.loadTimer?.cancel()
            when (result) {
                is Either.Success -> handleLoadSuccess(result)
                is Either.Error -> result.error.also {
                    this.loadListener?.onLoadFailed(it)
                    // Cleared so a later timer expiry or late result finds no listener to notify.
                    this.loadListener = null
                }
            }
        }
    }

    // Once the adapter is created, expiry of the load timer counts as a load timeout instead of an init timeout.
    fun switchToLoadTimeout(priceInfo: PriceInfo2) {
        // With the init-timeout toggle on, the load timer already reports Timeout, so its callback
        // is only replaced here when the toggle is off.
        if (!XMediatorToggles.adapterInitTimeout) {
            loadTimer?.callback = {
                notifyFailure(
                    AdapterLoadFailure(
                        latency = priceInfo.instance.bidRequestTime,
                        error = AdapterLoadError.Timeout,
                        priceInfo = priceInfo
                    )
                )
            }
        }
    }

    fun startTimeoutTimers(priceInfo: PriceInfo2) {
        if (XMediatorToggles.adapterInitTimeout) {
            // Init expiry reports the configured init timeout as latency, not the measured time.
            initTimeoutTimer?.start {
                notifyFailure(
                    AdapterLoadFailure(
                        latency = AdapterInitSettings.config.initTimeoutMillis.toDuration(DurationUnit.MILLISECONDS),
                        error = AdapterLoadError.InitTimeout,
                        priceInfo = priceInfo
                    )
                )
            }
            loadTimer?.start {
                notifyFailure(
                    AdapterLoadFailure(
                        latency = priceInfo.instance.bidRequestTime,
                        error = AdapterLoadError.Timeout,
                        priceInfo = priceInfo
                    )
                )
            }
        } else {
            // A single timer covers both phases; it reports InitTimeout until switchToLoadTimeout
            // swaps its callback once loading starts.
            loadTimer?.start {
                notifyFailure(
                    AdapterLoadFailure(
                        latency = priceInfo.instance.bidRequestTime,
                        error = AdapterLoadError.InitTimeout,
                        priceInfo = priceInfo
                    )
                )
            }
        }
    }

    override suspend fun unloadAdapter() {
        loadTimer?.cancel()
        initTimeoutTimer?.cancel()
        // Adapter objects are destroyed on the main dispatcher, as they are loaded there.
        loadable?.let { withContext(dispatcherHolder.main) { it.destroy() } }
        loadable = null
    }

    private fun logInfo(priceInfo: PriceInfo2, message: () -> String) {
        XMediatorLogger.info(Category.adapterLoader) {
            "(${adInstanceUuid}) ${priceInfo.instance.partnerName} (iid:${priceInfo.instance.instanceId}) ${message()}"
        }
    }

    suspend fun loadAdapter(
        loadable: Loadable,
        priceInfo: PriceInfo2
    ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        this.loadable = loadable
        // Must run before load() so an expiry during loading is reported as Timeout rather than
        // InitTimeout.
        switchToLoadTimeout(priceInfo)

        val loadResult = withContext(dispatcherHolder.main) {
            loadable.load()
        }

        when (loadResult) {
            is Either.Error -> {
                // A failed loadable is destroyed right away; if destroying also fails, that error
                // is returned instead of the load error.
                val destroyResult = withContext(dispatcherHolder.main) { loadable.destroy() }
                return when (destroyResult) {
                    is Either.Error -> error(destroyResult.error)
                    is Either.Success -> error(loadResult.error)
                }
            }

            is Either.Success -> return success(loadResult.value)
        }
    }

    private fun Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>.toLoadResult(
        priceInfo: PriceInfo2,
        latency: Duration
    ): Either<AdapterLoadFailure, AdapterLoadSuccess> {
        return when (this) {
            is Either.Error -> {
                logInfo(priceInfo) { "Failed to load. Error: $error" }
                error(AdapterLoadFailure(latency, error, priceInfo))
            }

            is Either.Success -> {
                logInfo(priceInfo) { "Loaded" }

                val loadable = value.first
                val info = value.second
                val networkMappingId = priceInfo.instance.partnerMetaData
                // With no stored mapping for the id, an empty mapping under the same id is used.
                val mapping = NetworkMappingStore.mappings[networkMappingId.id] ?: NetworkMapping(networkMappingId.id, emptyMap())
                success(AdapterLoadSuccess(latency, loadable, info, priceInfo, mapping))
            }
        }
    }

    private suspend fun handleLoadSuccess(result: Either.Success<AdapterLoadSuccess>) {
        val listener = loadListener
        // A null listener means a failure was already delivered, typically by a timer; the
        // late-loaded adapter is then only destroyed when the toggle is on.
        if (listener == null) {
            if (XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                XMediatorLogger.debug(Category.adapterLoader) { "($adInstanceUuid) $partnerName loaded after failure was notified, destroying adapter" }
                loadable?.let { withContext(dispatcherHolder.main) { it.destroy() } }
                loadable = null
            }
            return
        }
        val loadSuccess = result.value

        listener.onLoaded(loadSuccess)
        loadListener = null
    }

    private fun notifyFailure(failure: AdapterLoadFailure) {
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeoutTimer?.cancel()
            loadTimer?.cancel()
        }
        // With soft timeouts the listener is kept, so a later successful load can still be
        // delivered through onLoaded.
        if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            loadListener?.onLoadFailedAsync(failure)
        } else {
            loadListener?.onLoadFailed(failure)
            loadListener = null
        }
    }

}
