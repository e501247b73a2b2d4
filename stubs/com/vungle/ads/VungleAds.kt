// Stand-in for the Vungle (Liftoff) SDK's `com.vungle.ads` API, with only what the Vungle adapters
// (com.drabenex.xmediator.mediation.vungle) call. No network work: init succeeds for a non-blank app
// id, a bidding token is made for the initialized app, a load answers loaded (from its markup when
// one is given), a play runs the callbacks in the SDK's order: start, impression, click when asked,
// reward (rewarded ads), end. Load and play callbacks come later on the main looper.
// Tests steer it through two sets of placement ids (reset() clears them):
//  - failingPlacements: a load of such a placement fails with no fill;
//  - clickedPlacements: a play (banner: a load) of such a placement is clicked.
// A load before init, or with markup that is not a token of this app, fails; a play of an ad that is
// not loaded fails (each load allows one play).
package com.vungle.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object VungleAds {
    val failingPlacements: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val clickedPlacements: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The app id of the last init; null before it. */
    @Volatile
    var appId: String? = null
        private set

    @JvmStatic
    fun isInitialized(): Boolean = appId != null

    @JvmStatic
    fun init(context: Context, appId: String, callback: InitializationListener) {
        // init calls back at once on the caller's thread, while the Vungle SDK answers later,
        // after fetching its configuration.
        if (appId.isBlank()) return callback.onError(VungleError(INVALID_APP_ID, "app id is blank"))
        this.appId = appId
        callback.onSuccess()
    }

    /** Answers a token made for the initialized app (its bid markup is that token), or an error before init. */
    @JvmStatic
    fun getBiddingToken(context: Context, callback: BidTokenCallback) {
        val app = appId ?: return callback.onBidTokenError("SDK not initialized")
        callback.onBidTokenCollected("$app:${UUID.randomUUID()}")
    }

    fun reset() {
        appId = null
        failingPlacements.clear()
        clickedPlacements.clear()
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    /** The error a load gets, or null when it loads. */
    internal fun loadError(placementId: String, adMarkup: String?): VungleError? {
        val app = appId
        return when {
            app == null -> VungleError(SDK_NOT_INITIALIZED, "SDK not initialized")
            adMarkup != null && !adMarkup.startsWith("$app:") -> VungleError(INVALID_ADM, "invalid ad markup")
            placementId in failingPlacements -> VungleError(NO_SERVE, "no fill for $placementId")
            else -> null
        }
    }

    const val INVALID_APP_ID = 2
    const val SDK_NOT_INITIALIZED = 6
    const val AD_NOT_LOADED = 210
    const val INVALID_ADM = 301
    const val NO_SERVE = 10001
}

interface InitializationListener {
    fun onSuccess()
    fun onError(vungleError: VungleError)
}

interface BidTokenCallback {
    fun onBidTokenCollected(bidToken: String)
    fun onBidTokenError(errorMessage: String)
}

class VungleError(val code: Int, val errorMessage: String) : Exception(errorMessage)

object VunglePrivacySettings {
    @Volatile var gdprStatus: Boolean? = null
        private set
    @Volatile var ccpaStatus: Boolean? = null
        private set
    @Volatile var coppaStatus: Boolean? = null
        private set

    /**
     * consentMessageVersion is dropped in this stub; the Vungle SDK keeps it along with the
     * consent status.
     */
    @JvmStatic
    fun setGDPRStatus(optIn: Boolean, consentMessageVersion: String?) { gdprStatus = optIn }

    @JvmStatic
    fun setCCPAStatus(optIn: Boolean) { ccpaStatus = optIn }

    @JvmStatic
    fun setCOPPAStatus(isUserCoppa: Boolean) { coppaStatus = isUserCoppa }
}

interface BaseAdListener {
    fun onAdLoaded(baseAd: BaseAd)
    fun onAdStart(baseAd: BaseAd)
    fun onAdImpression(baseAd: BaseAd)
    fun onAdEnd(baseAd: BaseAd)
    fun onAdClicked(baseAd: BaseAd)
    fun onAdLeftApplication(baseAd: BaseAd)
    fun onAdFailedToLoad(baseAd: BaseAd, adError: VungleError)
    fun onAdFailedToPlay(baseAd: BaseAd, adError: VungleError)
}

interface InterstitialAdListener : BaseAdListener

interface RewardedAdListener : BaseAdListener {
    fun onAdRewarded(baseAd: BaseAd)
}

interface BannerAdListener : BaseAdListener

/** An ad of one placement: load(adMarkup) then, once loaded, play(). */
interface BaseAd {
    val placementId: String
    val creativeId: String?
    var adListener: BaseAdListener?
    fun canPlayAd(): Boolean
    fun load(adMarkup: String?)
}

open class FullscreenAd(context: Context, final override val placementId: String) : BaseAd {
    override var creativeId: String? = null
    override var adListener: BaseAdListener? = null
    private var loaded = false

    override fun canPlayAd(): Boolean = loaded

    override fun load(adMarkup: String?) = VungleAds.onMain {
        val error = VungleAds.loadError(placementId, adMarkup)
        if (error != null) return@onMain adListener?.onAdFailedToLoad(this, error) ?: Unit
        loaded = true
        creativeId = "creative-$placementId"
        adListener?.onAdLoaded(this)
    }

    /**
     * Any FullscreenAd whose listener is a RewardedAdListener gets onAdRewarded here, an
     * InterstitialAd too, while the Vungle SDK rewards only a RewardedAd.
     */
    fun play() = VungleAds.onMain {
        val listener = adListener
        if (!loaded) return@onMain listener?.onAdFailedToPlay(this, VungleError(VungleAds.AD_NOT_LOADED, "$placementId is not loaded")) ?: Unit
        loaded = false
        listener?.onAdStart(this)
        listener?.onAdImpression(this)
        if (placementId in VungleAds.clickedPlacements) listener?.onAdClicked(this)
        (listener as? RewardedAdListener)?.onAdRewarded(this)
        listener?.onAdEnd(this)
    }
}

class InterstitialAd(context: Context, placementId: String) : FullscreenAd(context, placementId)

class RewardedAd(context: Context, placementId: String) : FullscreenAd(context, placementId)

class VungleAdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getAdSizeWithWidthAndHeight(width: Int, height: Int) = VungleAdSize(width, height)
    }
}

/** A banner that shows itself once loaded: impression, and a click when its placement asks for one. */
class VungleBannerView(context: Context, override val placementId: String, val adSize: VungleAdSize) : FrameLayout(context), BaseAd {
    override var creativeId: String? = null
    override var adListener: BaseAdListener? = null
    private var loaded = false

    override fun canPlayAd(): Boolean = loaded

    override fun load(adMarkup: String?) = VungleAds.onMain {
        val listener = adListener
        val error = VungleAds.loadError(placementId, adMarkup)
        if (error != null) return@onMain listener?.onAdFailedToLoad(this, error) ?: Unit
        loaded = true
        creativeId = "creative-$placementId"
        listener?.onAdLoaded(this)
        // onAdImpression follows the load whether or not the view is on screen, while the Vungle
        // banner reports it once displayed.
        listener?.onAdImpression(this)
        if (placementId in VungleAds.clickedPlacements) listener?.onAdClicked(this)
    }

    fun finishAd() {
        loaded = false
        adListener = null
    }
}
