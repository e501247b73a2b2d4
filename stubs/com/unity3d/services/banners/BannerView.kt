// Stand-in for the Unity Ads SDK's banner API in `com.unity3d.services.banners` (BannerView, its
// Listener, UnityBannerSize, BannerErrorInfo), with only what the Unity banner adapter calls.
// No network work: load() answers on the main looper, steered by the same sets as
// com.unity3d.ads.UnityAds: a placement in UnityAds.failingPlacements fails with NO_FILL, and one
// before UnityAds.initialize with NOT_INITIALIZED; else it loads, is shown, and is clicked when in
// UnityAds.clickedPlacements. A loaded banner loads a new ad on its own every autoRefreshMillis, as
// the SDK refreshes its banners, when a test sets it (0, off, by default). After destroy() nothing
// calls back.
package com.unity3d.services.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsLoadOptions

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : FrameLayout(activity) {
    var listener: Listener? = null
    private var destroyed = false

    fun load(options: UnityAdsLoadOptions) {
        UnityAds.onMain {
            val listener = listener.takeUnless { destroyed } ?: return@onMain
            when {
                !UnityAds.isInitialized -> listener.onBannerFailedToLoad(this, BannerErrorInfo("not initialized", BannerErrorCode.NOT_INITIALIZED))
                placementId in UnityAds.failingPlacements -> listener.onBannerFailedToLoad(this, BannerErrorInfo("no fill for $placementId", BannerErrorCode.NO_FILL))
                else -> {
                    listener.onBannerLoaded(this)
                    listener.onBannerShown(this)
                    if (placementId in UnityAds.clickedPlacements) listener.onBannerClick(this)
                    if (autoRefreshMillis > 0) Handler(Looper.getMainLooper()).postDelayed({ load(options) }, autoRefreshMillis)
                }
            }
        }
    }

    fun destroy() {
        destroyed = true
        listener = null
    }

    companion object {
        var autoRefreshMillis = 0L
    }

    open class Listener {
        open fun onBannerLoaded(bannerAdView: BannerView) {}
        open fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo) {}
        open fun onBannerClick(bannerAdView: BannerView?) {}
        open fun onBannerShown(bannerAdView: BannerView?) {}
    }
}

class UnityBannerSize(val width: Int, val height: Int)

enum class BannerErrorCode { NOT_INITIALIZED, NO_FILL }

class BannerErrorInfo(val errorMessage: String, val errorCode: BannerErrorCode)
