/*
 * Simulates a banner ad. On a successful load it builds a coloured, animated SimulatedBannerView,
 * reports the load and starts an expiry timer. It can also run an auto-refresh loop that repaints
 * the view and reports a fresh load every refreshTime. Expiration events go through
 * replayOnceExpiration to expirationListener. Attaching the view cancels the expiry timer. The
 * volatile destroyed flag is checked by startAutoRefresh and handleRefresh so a pending refresh
 * stops after destroy.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.drabenex.xmediator.core.R
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Expirable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadBehavior
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.AdSimulationLoadParams
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.ReplayOnceExpirationListener
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.SimulatedAdExpiration
import com.weldedor.android.xmediator.core.internal.BeingShownState
import com.weldedor.android.xmediator.core.internal.TriggerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.map
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal class AdSimulationBannerAdapter(
    private val loadParams: AdSimulationLoadParams,
    private val applicationContext: Context,
    private val bannerSize: BannerSize,
) : BannerAdapter, Expirable {

    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var networkImpressionAware: Boolean = false

    override var expirationListener: AdapterExpirationListener?
        get() = replayOnceExpiration.delegate
        set(value) {
            replayOnceExpiration.delegate = value
        }

    override var view: View? = null

    /**
     * Its delegate is the value held by the expirationListener property above.
     */
    private val replayOnceExpiration = ReplayOnceExpirationListener()

    private val expiration: SimulatedAdExpiration = SimulatedAdExpiration(
        expirationTime = loadParams.expirationTime,
        onExpired = { handleExpiration(this) },
    )
    private var loadBehavior: AdSimulationLoadBehavior? = AdSimulationLoadBehavior(
        loadParams = loadParams,
        onLoaded = { handleLoaded(this) },
        onFailedToLoad = { error -> handleLoadFailure(this, error) },
    )
    /**
     * Holds at most one refresh timer. startAutoRefresh stops the previous timer before creating a
     * new one, and destroy stops it and sets it to null.
     */
    private var autoRefreshTimer: TriggerTask? = null

    override fun destroy() {
        // The flag is set first so that any startAutoRefresh or handleRefresh running at the same
        // time sees it and stops.
        destroyed = true
        autoRefreshTimer?.stop()
        autoRefreshTimer = null
        expiration.destroy()
        expirationListener = null
        loadBehavior?.destroy()
        loadBehavior = null

        // The view's animation is stopped and its attach hook cleared, so a view that is still
        // attached somewhere no longer calls into this adapter's expiry timer.
        val simulatedBannerView = view as? SimulatedBannerView
        if (simulatedBannerView != null) {
            simulatedBannerView.stopAnimation()
            simulatedBannerView.expirationOnAttach = null
        }
        view?.setOnClickListener(null)
        view = null
        loadListener = null
        showListener = null
    }

    /**
     * The flag is volatile because the refresh task runs on the main dispatcher and may read it
     * from a different thread than the one that calls destroy.
     */
    @Volatile private var destroyed: Boolean = false

    override fun load() {
        loadBehavior?.load()
    }

    private fun startAutoRefresh() {
        if (destroyed) return
        // Auto-refresh needs the simulated view's beingShownFlow, so nothing starts before
        // handleLoaded has set a SimulatedBannerView.
        val bannerView = view as? SimulatedBannerView ?: return

        autoRefreshTimer?.stop()

        // The view's shown state becomes a Boolean visibility signal for TriggerTask, where true
        // means BeingShownState.Shown.
        val beingShownFlow = bannerView.beingShownFlow.map { state ->
            state == BeingShownState.Shown
        }

        autoRefreshTimer = TriggerTask(
            context = SupervisorJob() + Dispatchers.Main,
            name = "AdSimulationBannerAutoRefresh",
            logPrefix = UUID.randomUUID().toString(),
            appVisibilityFlow = beingShownFlow,
        ).apply {
            pendingAction = {
                handleRefresh(this@AdSimulationBannerAdapter)
            }
            // After refreshTime, pendingAction calls handleRefresh. That call starts a new timer,
            // so one refresh follows another until destroy.
            schedule(loadParams.refreshTime)
        }

        // Handle race: if destroy() ran while we were setting up, clean up immediately
        if (destroyed) {
            autoRefreshTimer?.stop()
            autoRefreshTimer = null
        }
    }

    companion object {
        private val simulationColors = listOf(
            R.color.com_weldedor_color_ad_simulation_1,
            R.color.com_weldedor_color_ad_simulation_2,
            R.color.com_weldedor_color_ad_simulation_3,
            R.color.com_weldedor_color_ad_simulation_4,
        )

        /**
         * The index starts at the last position, so the first nextColor call returns the fourth
         * color and later calls cycle through the first, second, third and fourth.
         */
        private val colorIndex = AtomicInteger(simulationColors.lastIndex)

        /**
         * The compare-and-set loop advances the index without a lock. For example, current 3 gives
         * next (3+1)%4 = 0. The loop retries if another thread changed the index in between, and
         * it returns the color at the slot it claimed.
         */
        internal fun nextColor(): Int {
            var current: Int
            do {
                current = colorIndex.get()
                val next = (current + 1) % simulationColors.size
            } while (!colorIndex.compareAndSet(current, next))
            return simulationColors[current]
        }

        private fun handleLoaded(adapter: AdSimulationBannerAdapter) {
            val simulationView = SimulatedBannerView(
                context = adapter.applicationContext,
                bannerSize = adapter.bannerSize,
            )
            // Attaching the view to a window cancels the expiry timer, so a banner that is on
            // screen does not expire.
            simulationView.expirationOnAttach = adapter.expiration::cancel
            simulationView.setColor(nextColor())
            simulationView.startAnimation()
            simulationView.setOnClickListener { handleClick(adapter, it) }
            // The view is assigned before onLoaded is called, so a listener that reads view during
            // the callback gets the new banner.
            adapter.view = simulationView

            adapter.expiration.schedule()
            adapter.loadListener?.onLoaded(
                AdapterLoadInfo(subNetwork = "sub_network_ad_simulation"),
            )

            // Auto-refresh starts only when requested and only after the view exists, because
            // startAutoRefresh returns early without a SimulatedBannerView.
            if (adapter.loadParams.autoRefresh) {
                adapter.startAutoRefresh()
            }
        }

        private fun handleLoadFailure(adapter: AdSimulationBannerAdapter, error: AdapterLoadError) {
            adapter.loadListener?.onFailedToLoad(error)
        }

        private fun handleExpiration(adapter: AdSimulationBannerAdapter) {
            adapter.replayOnceExpiration.onExpired(AdapterExpirationInfo(reason = ExpirationReason.Time))
        }

        private fun handleClick(adapter: AdSimulationBannerAdapter, view: View) {
            // The banner fades to 30% opacity over 100 ms and then, with one REVERSE repeat, back
            // to full opacity, which gives a 200 ms click flash.
            val animation = AlphaAnimation(1.0f, 0.3f).apply {
                duration = 100
                repeatCount = 1
                repeatMode = Animation.REVERSE
            }
            view.startAnimation(animation)
            adapter.showListener?.onClicked()
        }

        /**
         * A refresh keeps the same view but gives it the next color. It restarts the expiry timer,
         * reports another load to the listener and schedules the next refresh. After destroy it
         * does nothing.
         */
        private fun handleRefresh(adapter: AdSimulationBannerAdapter) {
            if (!adapter.destroyed) {
                (adapter.view as? SimulatedBannerView)?.refreshVisuals(nextColor())
                adapter.expiration.schedule()
                adapter.loadListener?.onLoaded(
                    AdapterLoadInfo(subNetwork = "sub_network_ad_simulation"),
                )
                adapter.startAutoRefresh()
            }
        }
    }
}
