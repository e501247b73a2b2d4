/*
 * Builds the simulated banner creative, sized from the banner size in density pixels and carrying
 * a centred label. Callers drive its background colour and pulse through setColor, refreshVisuals
 * and the animation calls. Attach, detach and visibility changes all feed one check that publishes
 * whether the banner is on screen, and attaching first runs the expiration callback.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.adsimulation.creative.inline

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.weldedor.android.xmediator.core.internal.BeingShownState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The simulated banner creative: a coloured panel of the banner's size labelled as a simulated ad,
 * pulsing while animated. It reports whether it is shown (attached and visible) through
 * [beingShownFlow], and calls [expirationOnAttach] when it is attached.
 */
internal class SimulatedBannerView(context: Context, bannerSize: BannerSize) : FrameLayout(context) {
    var expirationOnAttach: (() -> Unit)? = null

    private val beingShown = MutableStateFlow(BeingShownState.Hidden)
    val beingShownFlow: StateFlow<BeingShownState> = beingShown.asStateFlow()

    init {
        val density = resources.displayMetrics.density
        // Banner sizes are scaled by screen density: 320 by 50 at density 2.0 gives 640 by 100
        // pixels.
        layoutParams = LayoutParams((bannerSize.width * density).toInt(), (bannerSize.height * density).toInt())
        addView(TextView(context).apply {
            text = "Ad Simulation"
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Takes a colour resource id and resolves it through the context; it does not take a colour
     * value.
     */
    fun setColor(colorRes: Int) = setBackgroundColor(context.getColor(colorRes))

    /** A refreshed banner shows the next colour. */
    fun refreshVisuals(colorRes: Int) {
        setColor(colorRes)
        startAnimation()
    }

    /**
     * Alpha runs from 1.0 to 0.7 in one second and back again, without end, so a full pulse takes
     * two seconds. A new call replaces the running animation.
     */
    fun startAnimation() = startAnimation(AlphaAnimation(1.0f, 0.7f).apply {
        duration = 1000
        repeatCount = Animation.INFINITE
        repeatMode = Animation.REVERSE
    })

    fun stopAnimation() = clearAnimation()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs before the shown state is updated, so the callback sees the banner still marked
        // hidden.
        expirationOnAttach?.invoke()
        updateBeingShown()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        updateBeingShown()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        updateBeingShown()
    }

    private fun updateBeingShown() {
        // isShown also requires every ancestor to be visible, so hiding a parent marks the banner
        // hidden. Equal values are not emitted again, because a StateFlow drops them.
        beingShown.value = if (isAttachedToWindow && isShown) BeingShownState.Shown else BeingShownState.Hidden
    }
}
