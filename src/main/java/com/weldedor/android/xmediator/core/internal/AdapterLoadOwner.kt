/*
 * Runs one adapter load for a waterfall entry. It finds the adapter creator by class name,
 * initializes it on the main dispatcher, builds the parameter map, has adapterInitializer create a
 * Loadable, loads it on main and reports the outcome to the listener. With adapterInitTimeout on,
 * separate init and load timers run from the start. Otherwise one load timer reports InitTimeout
 * until switchToLoadTimeout changes its callback to Timeout. After a terminal report the listener
 * is cleared, so later timer callbacks or results reach no one.
 */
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

internal class AdapterLoadOwner(
    private val adInstanceUuid: String,
    private val adapterFactory: AdapterRegistry,
    private val dispatcherHolder: DispatcherProvider,
    private val application: Application,
    private val activityRef: WeakReference<Activity>,
    private val adapterInitializer: AdLoadable<*>,
    private val clock: Clock,
    private val eventTracker: Tag,
) : AdapterLoader {
    /**
     * Set by loadAdapter before the load runs. It is nulled on failure, on destroy or when handed
     * to runOnMainThread, so unloadAdapter and a late success destroy only what remains.
     */
    private var loadable: Loadable? = null
    /**
     * Nulled after each terminal report, except on the soft-timeout path, which keeps it so a
     * later result still arrives.
     */
    private var loadListener: AdWaterfallCallback? = null

    private var loadTimer: DelayedCallbackTimer? = null
    /**
     * Assigned only when adapterInitTimeout is on during a load; otherwise it stays null and each
     * ?. call on it does nothing.
     */
    private var initTimeoutTimer: DelayedCallbackTimer? = null

    /**
     * Read only by the late-success log in handleLoadSuccess.
     */
    private var partnerName: String? = null

    override suspend fun load(
        priceInfo: PriceInfo2,
        loadListener: AdWaterfallCallback,
        loadTimer: DelayedCallbackTimer,
        loadInitTimer: DelayedCallbackTimer,
        placementParams: CustomProperties
    ) {
        val instance = priceInfo.adapterConfiguration
        partnerName = instance.name
        XMediatorLogger.debug(Category.adapterLoader) { "(${adInstanceUuid}) ${instance.name} (iid:${instance.id}) $instance" }
        this.loadTimer = loadTimer

        if (XMediatorToggles.adapterInitTimeout) {
            this.initTimeoutTimer = loadInitTimer
        }

        this.loadListener = loadListener

        // Timers start before the adapter lookup, so a slow getOrLoad or initialize counts against
        // the timeout.
        startTimeoutTimers(priceInfo)

        // Latency covers lookup, initialization, Loadable creation and the load itself.
        val start = clock.now()

        val adapterCreatorEither = adapterFactory.getOrLoad(instance.classname)
        // Each later when passes an Error straight through, so the first failing step decides the
        // final Failure.
        val result = when (adapterCreatorEither) {
            is Either.Error -> adapterCreatorEither.error.error()
            is Either.Success -> adapterCreatorEither.value.let { adapterCreator ->
                val initResult = withContext(dispatcherHolder.main) {
                    adapterCreator.initialize(instance, application, activityRef)
                }
                when (initResult) {
                    is Either.Error -> initResult.error.error()
                    is Either.Success -> adapterCreator.success()
                }
            }
        }

        val adapterResult = when (result) {
            is Either.Error -> result.error.error()
            is Either.Success -> result.value.let { adapterCreator ->
                eventTracker.markInitialized(instance.classname)
                // Initialization succeeded, so only the init timer stops; the load timer keeps
                // running.
                initTimeoutTimer?.cancel()
                logInfo(priceInfo) { "Loading" }

                val paramsId = instance.params["local_params_id"] as? String ?: ""

                // Parameters stored locally under this id are merged in and consumed; the id key itself is not forwarded.
                val incomingParams = instance.params
                val storedParams = LocalParamsStore.params[paramsId] ?: emptyMap()
                // Incoming params win on duplicate keys because the right operand of + overrides:
                // stored {a:1, b:2} plus incoming {b:3} gives {a:1, b:3}.
                val mergedParams = storedParams + incomingParams
                // Removing the entry makes stored params apply to a single load only.
                LocalParamsStore.params.remove(paramsId)
                val finalAdditionalParameters = HashMap(
                    mergedParams.filterKeys { it != "local_params_id" }
                )

                // These keys overwrite any same-named keys from the merged params;
                // adapter_ad_space is set only when the placement value is a String.
                finalAdditionalParameters.apply {
                    this["ad_instance_uuid"] = adInstanceUuid
                    this["ad_instance_partner_name"] = instance.name
                    this["ad_instance_iid"] = instance.id
                    (placementParams.all["app_ad_space"] as? String)?.let { appAdSpace ->
                        this["adapter_ad_space"] = appAdSpace
                    }
                }.let { map ->
                    instance.copy(params = map).let { adLoadStaticInfo ->
                        adapterInitializer.load(adapterCreator, adLoadStaticInfo, application, activityRef)
                    }
                }
            }
        }

        val loadResult = when (adapterResult) {
            is Either.Error -> adapterResult.error.error()
            is Either.Success -> loadAdapter(adapterResult.value, priceInfo)
        }

        loadResult.toLoadResult(
            priceInfo = priceInfo,
            latency = (clock.now() - start).toDuration(DurationUnit.MILLISECONDS)
        ).also { result ->
            this.loadTimer?.cancel()
            // If a timeout has already reported and cleared the listener, the failure branch
            // reaches no one, and a success goes to the late-success handling.
            when (result) {
                is Either.Success -> handleLoadSuccess(result)
                is Either.Error -> result.error.also {
                    this.loadListener?.onLoadFailed(it)
                    this.loadListener = null
                }
            }
        }
    }

    // Once the adapter is created, expiry of the load timer counts as a load timeout instead of an init timeout.
    fun switchToLoadTimeout(priceInfo: PriceInfo2) {
        // Applies only in single-timer mode; in two-timer mode the load timer already reports
        // Timeout.
        if (!XMediatorToggles.adapterInitTimeout) {
            // Only the callback is swapped; schedule is not called again here.
            loadTimer?.pendingCallback = {
                notifyFailure(Failure(priceInfo.adapterConfiguration.timeout, AdapterLoadError.Timeout, priceInfo))
            }
        }
    }

    fun startTimeoutTimers(priceInfo: PriceInfo2) {
        if (XMediatorToggles.adapterInitTimeout) {
            // The init timer uses the global initTimeout from config, while the load timer uses
            // the per-adapter timeout.
            initTimeoutTimer?.schedule {
                notifyFailure(
                    Failure(EventDefaults.config.initTimeout.toDuration(DurationUnit.MILLISECONDS), AdapterLoadError.InitTimeout, priceInfo)
                )
            }
            loadTimer?.schedule {
                notifyFailure(Failure(priceInfo.adapterConfiguration.timeout, AdapterLoadError.Timeout, priceInfo))
            }
        } else {
            loadTimer?.schedule {
                // Until switchToLoadTimeout runs, expiry is reported as InitTimeout, but with the
                // adapter's own timeout as the duration.
                notifyFailure(Failure(priceInfo.adapterConfiguration.timeout, AdapterLoadError.InitTimeout, priceInfo))
            }
        }
    }

    override suspend fun unloadAdapter() {
        loadTimer?.cancel()
        initTimeoutTimer?.cancel()
        // Destroy runs on the main dispatcher, like every other destroy of the Loadable here.
        loadable?.let { withContext(dispatcherHolder.main) { it.destroy() } }
        loadable = null
    }

    /**
     * LoadCancellationHandler's runner: posts a cancelled load's destroy to the main thread. The
     * loadable is forgotten, so unloadAdapter does not destroy it again.
     */
    fun runOnMainThread(destroy: () -> Any?) {
        // Clearing the field first means unloadAdapter or a late success will not destroy this
        // Loadable again.
        loadable = null
        MainThreadRunner2.runOnMainThread(destroy)
    }

    private fun logInfo(priceInfo: PriceInfo2, message: () -> String) {
        XMediatorLogger.info(Category.adapterLoader) {
            "(${adInstanceUuid}) ${priceInfo.adapterConfiguration.name} (iid:${priceInfo.adapterConfiguration.id}) ${message()}"
        }
    }

    suspend fun loadAdapter(
        loadable: Loadable,
        priceInfo: PriceInfo2
    ): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> {
        // Stored before loading so that unloadAdapter, called during the load, can still destroy
        // it.
        this.loadable = loadable
        switchToLoadTimeout(priceInfo)

        val loadResult = withContext(dispatcherHolder.main) {
            // The load itself always runs on the main dispatcher.
            AdapterLoadLambda(this@AdapterLoadOwner, loadable)()
        }

        when (loadResult) {
            is Either.Error -> {
                // A failed loadable is destroyed right away.
                withContext(dispatcherHolder.main) { loadable.destroy() }
                this.loadable = null
                return loadResult.error.error()
            }

            is Either.Success -> return loadResult.value.success()
        }
    }

    private fun Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>>.toLoadResult(
        priceInfo: PriceInfo2,
        latency: Duration
    ): Either<Failure, AdapterLoadSuccess> {
        return when (this) {
            is Either.Error -> {
                // The Failure carries the measured latency, not the configured timeout that the
                // timer paths use.
                logInfo(priceInfo) { "Failed to load. Error: $error" }
                Failure(latency, error, priceInfo).error()
            }

            is Either.Success -> {
                logInfo(priceInfo) { "Loaded" }

                val loadable = value.first
                val info = value.second
                val networkMappingId = priceInfo.adapterConfiguration.mediationKey
                // When no NetworkMapping is stored for the key, an empty mapping with that key is
                // used.
                val mapping = DefaultsHolder.defaults[networkMappingId.key] as? NetworkMapping ?: NetworkMapping(networkMappingId.key, emptyMap())
                AdapterLoadSuccess(latency, loadable, info, priceInfo, mapping).success()
            }
        }
    }

    private suspend fun handleLoadSuccess(result: Either.Success<AdapterLoadSuccess>) {
        val listener = loadListener
        // A null listener means a failure or timeout was already reported, so this success arrives
        // too late to be delivered.
        if (listener == null) {
            // Without this toggle, the late Loadable stays in the field until unloadAdapter
            // destroys it.
            if (XMediatorToggles.isDestroyAdapterLeakFixEnabled) {
                XMediatorLogger.debug(Category.adapterLoader) { "($adInstanceUuid) $partnerName loaded after failure was notified, destroying adapter" }
                loadable?.let { withContext(dispatcherHolder.main) { it.destroy() } }
                loadable = null
            }
            return
        }
        val loadSuccess = result.value

        listener.onLoaded(loadSuccess)
        // Cleared so that a timer firing afterwards reports nothing.
        loadListener = null
    }

    private fun notifyFailure(failure: Failure) {
        // In two-timer mode the first failure cancels both timers, so the other cannot report a
        // second failure.
        if (XMediatorToggles.adapterInitTimeout) {
            initTimeoutTimer?.cancel()
            loadTimer?.cancel()
        }
        if (XMediatorToggles.isInstanceSoftTimeoutEnabled) {
            // The soft-timeout path keeps the listener so the real load result can still be
            // delivered later.
            loadListener?.onLoadFailedAsync(failure)
        } else {
            loadListener?.onLoadFailed(failure)
            loadListener = null
        }
    }

}
