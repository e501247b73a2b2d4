package com.drabenex.xmediator.core.api

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.api.listeners.ShowListener
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.toIdString
import com.weldedor.android.xmediator.core.banner.BannerAd
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.collector.HealthCheck
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.event.SdkInterface
import com.weldedor.android.xmediator.core.internal.AdFormat2
import com.weldedor.android.xmediator.core.internal.AdLoadData
import com.weldedor.android.xmediator.core.internal.AdResult
import com.weldedor.android.xmediator.core.internal.AdaptiveBannerSizeProvider
import com.weldedor.android.xmediator.core.internal.AdTypeLoader
import com.weldedor.android.xmediator.core.internal.AdapterResultMapper
import com.weldedor.android.xmediator.core.internal.AppDisabledError
import com.weldedor.android.xmediator.core.internal.BaseRecord
import com.weldedor.android.xmediator.core.internal.ElapsedTimer
import com.weldedor.android.xmediator.core.internal.EventDispatcher
import com.weldedor.android.xmediator.core.internal.LoadablePair
import com.weldedor.android.xmediator.core.internal.Milliseconds
import com.weldedor.android.xmediator.core.internal.NoFillResult
import com.weldedor.android.xmediator.core.internal.PlacementDisabledError
import com.weldedor.android.xmediator.core.internal.RequestErrorResult
import com.weldedor.android.xmediator.core.internal.ServiceLocator
import com.weldedor.android.xmediator.core.internal.UptimeClock
import com.weldedor.android.xmediator.core.internal.ViewabilityFrameLayout
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A banner of one placement. Its [view] goes into the app's layout; [load] fills it through the
 * placement's waterfall, and while the view shows in the foreground the placement's refresh
 * interval (the waterfall's auto refresh) loads it again. [listener] hears how each load and show go.
 */
public class Banner internal constructor(
    public val placementId: String,
    public val size: Size,
    context: Context,
) {
    /** What the banner tells the app; every callback does nothing unless overridden. */
    public interface Listener : LoadListener, ShowListener {
        /** The network reported an impression of the ad it shows. */
        public fun onNetworkImpression(loadResult: LoadResult) {}

        public fun onPrebiddingFinished(result: PrebiddingResults) {}
    }

    /** The banner sizes, in dp. */
    public sealed class Size(public val width: Int, public val height: Int) {
        public object Phone : Size(320, 50)
        public object Tablet : Size(728, 90)
        public object Mrec : Size(300, 250)

        /** Fills [width] dp (at most [maxWidth] when given) with a height fitting that width. */
        public class Adaptive(width: Int, height: Int, public val maxWidth: Int?) : Size(width, height) {
            public companion object {
                /** The adaptive size for [maxWidth] dp, or the screen's width when null. */
                public fun create(context: Context, maxWidth: Int?): Adaptive =
                    AdaptiveBannerSizeProvider(context).resolveSize(maxWidth) as Adaptive
            }
        }
    }

    public val uuid: String = toIdString(UUID.randomUUID())

    internal val logger = AdTypeLogger(AdType.BANNER, uuid, placementId)

    internal val eventDispatcher: EventDispatcher = ServiceLocator.createLifecycle(placementId, AdType.BANNER, uuid)

    private val loadHandler = ServiceLocator.placementLoadHandler(AdFormat2.Banner(size.toBannerSize()))

    /** The container the app adds to its layout; the loaded ad's view shows inside [adContainer]. */
    internal val viewable = ViewabilityFrameLayout(context)

    private val adContainer = FrameLayout(context).also {
        viewable.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    public val view: View get() = viewable

    public var listener: Listener? = null
        @JvmName("replaceListener") set

    public var adSpace: String? = null
        @JvmName("replaceAdSpace") set(value) {
            field = value
            bannerAd?.adSpace = value
        }

    public val isReady: Boolean get() = bannerAd?.isReady == true

    // Load results and adapter callbacks reach the listener on the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + BannerExceptionHandler(CoroutineExceptionHandler))

    private val refreshTimer = DefaultRefreshTimerFactory().create(SupervisorJob() + Dispatchers.Main, "Banner-Refresh", uuid, viewable.beingShownFlow)

    private val loadTimer = ElapsedTimer()
    private var loadJob: Job? = null
    private var customProperties = CustomProperties()
    private var bannerAd: BannerAd? = null

    public fun setListener(listener: Listener?) {
        this.listener = listener
    }

    public fun setAdSpace(adSpace: String?) {
        this.adSpace = adSpace
    }

    public fun load() {
        load(CustomProperties())
    }

    public fun load(customProperties: CustomProperties) {
        this.customProperties = customProperties
        startLoad()
    }

    /** Loads with the last custom properties, as the simplified API does. */
    internal fun performLoad() {
        startLoad()
    }

    public fun destroy() {
        logger.log(Level.INFO) { "destroy()" }
        refreshTimer.stop()
        bannerAd?.destroy()
        bannerAd = null
        adContainer.removeAllViews()
        scope.cancel()
    }

    /** A load runs at a time; a pending refresh gives way to it. */
    private fun startLoad() {
        logger.log(Level.INFO) { "load()" }
        if (loadJob?.isActive == true) {
            logger.log(Level.INFO) { "Already loading" }
            return
        }
        refreshTimer.pendingAction = null
        loadTimer.startTimer()
        loadJob = scope.launch { InternalLoadBlock(this@Banner, customProperties)() }
    }

    internal suspend fun resolveAdProvider(properties: CustomProperties): Either<AdResult, LoadablePair> =
        loadHandler.handleRequest(AdLoadData(placementId, properties))

    internal fun handleResult(result: Either<AdResult, LoadablePair>) {
        when (result) {
            is Either.Success -> onLoaded(result.value)
            is Either.Error -> when (val error = result.error) {
                is PlacementDisabledError -> failLoad(LoadError.PlacementDisabled, null)
                is AppDisabledError -> failLoad(LoadError.AppDisabled, null)
                is NoFillResult -> {
                    failLoad(LoadError.NoFill, AdapterResultMapper.toLoadResult(error.loadResult))
                    // A refreshing banner keeps refreshing after a refresh found no fill.
                    scheduleRefresh(error.loadResult.adConfiguration.autoRefresh)
                }
                is RequestErrorResult -> failLoad(LoadError.RequestFailed(error.error), null)
            }
        }
    }

    private fun failLoad(loadError: LoadError, loadResult: LoadResult?) {
        logger.log(Level.INFO) { "Load failed: $loadError" }
        listener?.onFailedToLoad(loadError, loadResult)
    }

    /** The new ad replaces the shown one in the container and starts its own tracking. */
    private fun onLoaded(loaded: LoadablePair) {
        val adapter = loaded.loadable as BannerAdapter
        logger.log(Level.INFO) { "Loaded ${loaded.config.networkDescription()}" }
        bannerAd?.destroy()
        adContainer.removeAllViews()
        adapter.view?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            val density = adContainer.resources.displayMetrics.density
            adContainer.addView(adView, FrameLayout.LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
        }
        val ad = BannerAd(
            this,
            adapter,
            viewable,
            loaded.config,
            logger,
            AdTypeLoader(AdType.BANNER, eventDispatcher, UptimeClock(), null),
            viewabilityConfigurationService = ServiceLocator.viewabilityConfigurationService,
            expirationService = ServiceLocator.expirationService,
        )
        bannerAd = ad
        ad.start(loadTimer.elapsed())
        scheduleRefresh(loaded.config.adConfiguration.autoRefresh)
    }

    /** A placement with a refresh interval loads again once its view showed that long. */
    private fun scheduleRefresh(autoRefresh: BaseRecord) {
        if (autoRefresh !is Milliseconds) return
        refreshTimer.pendingAction = {
            logger.log(Level.INFO) { "Refreshing after ${autoRefresh.refresh} ms" }
            startLoad()
        }
        refreshTimer.schedule(autoRefresh.refresh)
    }

    public companion object {
        @JvmStatic
        public fun create(placementId: String, size: Size): Banner = createFrom(placementId, size, null)

        /** Builds the banner; one made through a public SDK surface is told to the health check. */
        internal fun createFrom(placementId: String, size: Size, sdkInterface: SdkInterface?): Banner {
            sdkInterface?.let { HealthCheck.adCreated(it, placementId, AdType.BANNER) }
            return Banner(placementId, size, ServiceLocator.requireApplication())
        }

        private fun Size.toBannerSize(): BannerSize = when (this) {
            Size.Phone -> BannerSize.Phone
            Size.Tablet -> BannerSize.Tablet
            Size.Mrec -> BannerSize.Mrec
            is Size.Adaptive -> BannerSize.Adaptive(width)
        }
    }
}
