// Stand-in for the LevelPlay SDK's native ads (com.ironsource.mediationsdk.ads.nativead): loadAd answers
// on the main looper (510 before LevelPlay.init, 509 for a placement in LevelPlay.failingAdUnits) with
// the stand-in's assets and the revenue set for the placement in LevelPlay.revenues; once a
// NativeAdLayout registers the ad's views, the ad reports its impression, then a click for a
// placement in LevelPlay.clickedAdUnits.
package com.ironsource.mediationsdk.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.mediation.LevelPlay

class LevelPlayNativeAd private constructor(private val placementName: String?, private var listener: LevelPlayNativeAdListener?) {
    var title: String? = null
        private set
    var body: String? = null
        private set
    var advertiser: String? = null
        private set
    var callToAction: String? = null
        private set
    val icon: Image? = null
    var nativeAdViewBinder: NativeAdViewBinder? = null
        internal set
    private var adInfo: AdInfo? = null

    fun setListener(listener: LevelPlayNativeAdListener?) { this.listener = listener }

    fun loadAd() = LevelPlay.onMain {
        val placement = placementName.orEmpty()
        when {
            LevelPlay.appKey == null -> listener?.onAdLoadFailed(this, IronSourceError(510, "LevelPlay is not initialized"))
            placement in LevelPlay.failingAdUnits -> listener?.onAdLoadFailed(this, IronSourceError(509, "No fill"))
            else -> {
                title = "LevelPlay native ad"
                body = "Served by the LevelPlay stand-in at $placement"
                advertiser = "ironSource"
                callToAction = "Install"
                // A placement with no entry in LevelPlay.revenues reports 0.0, and the network is
                // always ironSource, while the SDK reports the network that actually served the
                // ad.
                adInfo = AdInfo("ironSource", LevelPlay.revenues[placement] ?: 0.0).also { listener?.onAdLoaded(this, it) }
            }
        }
    }

    fun destroyAd() {
        adInfo = null
        nativeAdViewBinder = null
    }

    /**
     * Each registration reports another impression and click, and needs no on-screen check, while
     * the SDK reports one impression once the ad is visible.
     */
    internal fun registered() = LevelPlay.onMain {
        val info = adInfo ?: return@onMain
        listener?.onAdImpression(this, info)
        if (placementName.orEmpty() in LevelPlay.clickedAdUnits) listener?.onAdClicked(this, info)
    }

    class Image(val drawable: Drawable?)

    class Builder {
        private var placementName: String? = null
        private var listener: LevelPlayNativeAdListener? = null
        fun withPlacementName(placementName: String) = apply { this.placementName = placementName }
        fun withListener(listener: LevelPlayNativeAdListener) = apply { this.listener = listener }
        fun build() = LevelPlayNativeAd(placementName, listener)
    }
}

interface LevelPlayNativeAdListener {
    fun onAdLoaded(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdLoadFailed(ad: LevelPlayNativeAd?, error: IronSourceError?)
    fun onAdClicked(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
    fun onAdImpression(ad: LevelPlayNativeAd?, adInfo: AdInfo?)
}

/** The views a registered ad is bound to. */
class NativeAdViewBinder internal constructor(val networkNativeAdView: ViewGroup?, val nativeAdViewHolder: NativeAdViewHolder)

class NativeAdViewHolder internal constructor(val mediaView: ViewGroup?)

class LevelPlayMediaView(context: Context) : FrameLayout(context)

/** The layout the app's native views go in; registering an ad binds it to them. */
class NativeAdLayout(context: Context) : FrameLayout(context) {
    private var mediaView: LevelPlayMediaView? = null

    /**
     * The asset views given here are dropped and only the media view reaches the binder, while the
     * SDK's layout keeps every asset view.
     */
    fun setTitleView(view: View?) = Unit
    fun setBodyView(view: View?) = Unit
    fun setAdvertiserView(view: View?) = Unit
    fun setIconView(view: ImageView?) = Unit
    fun setCallToActionView(view: View?) = Unit
    fun setMediaView(view: LevelPlayMediaView?) { mediaView = view }

    fun registerNativeAdViews(ad: LevelPlayNativeAd) {
        ad.nativeAdViewBinder = NativeAdViewBinder(this, NativeAdViewHolder(mediaView))
        ad.registered()
    }
}
