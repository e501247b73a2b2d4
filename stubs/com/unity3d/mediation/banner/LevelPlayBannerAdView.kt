// Stand-in for the LevelPlay SDK's banner view (com.unity3d.mediation.banner): loadAd runs the ad
// unit's auction (LevelPlay.auction) and answers on the main looper; a loaded view, a plain panel of
// the configured size, reports displayed and its impression data when it is attached to a window.
package com.unity3d.mediation.banner

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

class LevelPlayBannerAdView(context: Context, val adUnitId: String, private val config: Config) : FrameLayout(context) {
    private var listener: LevelPlayBannerAdViewListener? = null
    private var impressionListener: LevelPlayImpressionDataListener? = null
    private var loaded: LevelPlayAdInfo? = null
    /**
     * pauseAutoRefresh and resumeAutoRefresh only flip this flag, as this stub never reloads on
     * its own, unlike the LevelPlay banner, which refreshes a loaded ad on a timer until paused.
     */
    var autoRefresh = true
        private set

    init {
        // This stub paints itself a solid green panel, while the LevelPlay banner shows the
        // creative of the ad it loaded.
        setBackgroundColor(Color.rgb(40, 120, 60))
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener?) { this.listener = listener }

    fun setImpressionDataListener(listener: LevelPlayImpressionDataListener?) { impressionListener = listener }

    fun resumeAutoRefresh() { autoRefresh = true }

    fun pauseAutoRefresh() { autoRefresh = false }

    fun loadAd() = LevelPlay.onMain {
        val (info, error) = LevelPlay.auction(adUnitId, config.bidFloor)
        loaded = info
        if (info != null) listener?.onAdLoaded(info) else listener?.onAdLoadFailed(error!!)
        if (info != null && isAttachedToWindow) displayed(info)
    }

    fun destroy() {
        listener = null
        loaded = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((config.adSize.width * density).toInt(), (config.adSize.height * density).toInt())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loaded?.let { displayed(it) }
    }

    private fun displayed(info: LevelPlayAdInfo) {
        listener?.onAdDisplayed(info)
        LevelPlay.impression(info, "banner", impressionListener)
    }

    class Config private constructor(val adSize: LevelPlayAdSize, val bidFloor: Double?, val placementName: String?) {
        class Builder {
            private var adSize = LevelPlayAdSize.BANNER
            private var bidFloor: Double? = null
            private var placementName: String? = null
            fun setAdSize(adSize: LevelPlayAdSize) = apply { this.adSize = adSize }
            fun setBidFloor(bidFloor: Double) = apply { this.bidFloor = bidFloor }
            fun setPlacementName(placementName: String?) = apply { this.placementName = placementName }
            fun build() = Config(adSize, bidFloor, placementName)
        }
    }
}

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdExpanded(adInfo: LevelPlayAdInfo)
    fun onAdCollapsed(adInfo: LevelPlayAdInfo)
    fun onAdLeftApplication(adInfo: LevelPlayAdInfo)
}
