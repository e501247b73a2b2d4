// Stand-in for the ironSource Ads SDK's banners (com.unity3d.ironsourceads.banner): loadAd answers on
// the main looper with a plain view of the request's size, made from the request's markup when that
// markup is a bid of the initialized app (IronSourceAds.adIdOf), or, without markup, for the instance
// (demand-only) once the SDK is initialized; else it fails with 1058. The view reports shown when it
// is attached to a window.
package com.unity3d.ironsourceads.banner

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.AdInfo
import com.unity3d.ironsourceads.AdSize
import com.unity3d.ironsourceads.INVALID_MARKUP
import com.unity3d.ironsourceads.IronSourceAds

class BannerAdRequest private constructor(val context: Context, val instanceId: String, val adm: String?, val size: AdSize) {
    class Builder(private val context: Context, private val instanceId: String, private val adm: String?, private val size: AdSize) {
        fun build() = BannerAdRequest(context, instanceId, adm, size)
    }
}

interface BannerAdLoaderListener {
    fun onBannerAdLoaded(bannerAdView: BannerAdView)
    fun onBannerAdLoadFailed(error: IronSourceError)
}

interface BannerAdViewListener {
    fun onBannerAdClicked(bannerAd: BannerAdView)
    fun onBannerAdShown(bannerAd: BannerAdView)
}

object BannerAdLoader {
    fun loadAd(request: BannerAdRequest, listener: BannerAdLoaderListener) {
        Handler(Looper.getMainLooper()).post {
            val adId = if (request.adm == null) request.instanceId.takeIf { IronSourceAds.appKey != null } else IronSourceAds.adIdOf(request.adm)
            adId?.let { listener.onBannerAdLoaded(BannerAdView(request.context, AdInfo(it), request.size)) }
                ?: listener.onBannerAdLoadFailed(INVALID_MARKUP)
        }
    }
}

class BannerAdView internal constructor(context: Context, val adInfo: AdInfo, private val size: AdSize) : View(context) {
    private var listener: BannerAdViewListener? = null

    init {
        setBackgroundColor(Color.rgb(0, 90, 160))
    }

    fun setListener(listener: BannerAdViewListener?) { this.listener = listener }

    /**
     * Only drops the listener; the SDK's destroy also releases the ad's resources.
     */
    fun destroy() { listener = null }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onBannerAdShown(this)
    }
}
