// Stand-in for the LevelPlay SDK's entry (com.unity3d.mediation): init with an app key, user id, consent,
// meta data, segment, network data, impression-data listeners, the integration validator and test suite,
// and the types the ad units share (LevelPlayAdInfo, LevelPlayAdError, LevelPlayAdSize), with only what
// the LevelPlay adapter calls. No network work: init answers on the main looper (success for a
// non-blank app key, else 501); an ad unit's auction is won by the SDK's own demand at the revenue
// set for the ad unit in `revenues` (0 without one), unless that is below the ad's bid floor or the
// ad unit is in `failingAdUnits` (no fill, 509). Ads load only after init (else 510).
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.segment.LevelPlaySegment
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object LevelPlay {
    enum class AdFormat { BANNER, INTERSTITIAL, REWARDED }

    /** The app key of the last successful init; null before it. */
    @Volatile
    var appKey: String? = null
        private set
    var userId: String? = null
        private set
    var segment: LevelPlaySegment? = null
        private set
    var consent: Boolean? = null
        private set
    var testSuiteLaunches = 0
        private set
    var integrationValidations = 0
        private set
    val metaData: MutableMap<String, String> = ConcurrentHashMap()
    val networkData: MutableMap<String, JSONObject> = ConcurrentHashMap()

    /** Revenue per impression that wins each ad unit's (or native placement's) auction. */
    val revenues: MutableMap<String, Double> = ConcurrentHashMap()
    val failingAdUnits: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val clickedAdUnits: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val impressionListeners = CopyOnWriteArrayList<LevelPlayImpressionDataListener>()

    fun init(context: Context, request: LevelPlayInitRequest, listener: LevelPlayInitListener) {
        onMain {
            if (request.appKey.isBlank()) return@onMain listener.onInitFailed(LevelPlayInitError(501, "blank app key"))
            appKey = request.appKey
            request.userId?.let { userId = it }
            listener.onInitSuccess(LevelPlayConfiguration(request.appKey))
        }
    }

    fun setDynamicUserId(userId: String): Boolean {
        this.userId = userId
        return true
    }

    /**
     * Only counts calls; the SDK checks the integration and writes the results to the log.
     */
    fun validateIntegration(context: Context) { integrationValidations++ }

    /**
     * Only counts calls; the SDK opens its test suite screen.
     */
    fun launchTestSuite(context: Context) { testSuiteLaunches++ }

    fun setMetaData(key: String, value: String) { metaData[key] = value }

    fun setConsent(consent: Boolean) { this.consent = consent }

    fun setSegment(segment: LevelPlaySegment) { this.segment = segment }

    fun setNetworkData(networkKey: String, data: JSONObject) { networkData[networkKey] = data }

    fun addImpressionDataListener(listener: LevelPlayImpressionDataListener) { impressionListeners += listener }

    fun removeImpressionDataListener(listener: LevelPlayImpressionDataListener) { impressionListeners -= listener }

    /** Forgets the init, settings, listeners and steering sets. */
    fun reset() {
        appKey = null
        userId = null
        segment = null
        consent = null
        testSuiteLaunches = 0
        integrationValidations = 0
        listOf(metaData, networkData, revenues).forEach { it.clear() }
        failingAdUnits.clear()
        clickedAdUnits.clear()
        impressionListeners.clear()
    }

    /** Runs an ad unit's auction: the ad info of the winner, or the error of a failed load. */
    internal fun auction(adUnitId: String, bidFloor: Double?): Pair<LevelPlayAdInfo?, LevelPlayAdError?> {
        if (appKey == null) return null to LevelPlayAdError(adUnitId, 510, "LevelPlay is not initialized")
        val revenue = revenues[adUnitId] ?: 0.0
        // The revenue is per impression and the bid floor is per thousand, so both are compared
        // per thousand. For example, 0.002 per impression is 2.0, which wins over a floor of 1.5
        // but not one of 2.5. LevelPlay instead runs a real auction across its networks.
        if (adUnitId in failingAdUnits || revenue * 1000 < (bidFloor ?: 0.0)) return null to LevelPlayAdError(adUnitId, 509, "No fill")
        return LevelPlayAdInfo(adUnitId, UUID.randomUUID().toString(), "ironSource", revenue) to null
    }

    /** An impression of [adInfo]: its own listener, then the global ones, hear it. */
    internal fun impression(adInfo: LevelPlayAdInfo, adFormat: String, own: LevelPlayImpressionDataListener?) {
        val data = LevelPlayImpressionData(adFormat, adInfo.auctionId, adInfo.adNetwork, adInfo.revenue, "BID")
        own?.onImpressionSuccess(data)
        impressionListeners.forEach { it.onImpressionSuccess(data) }
    }

    internal fun onMain(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }
}

class LevelPlayInitRequest private constructor(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null
        fun withUserId(userId: String) = apply { this.userId = userId }
        fun build() = LevelPlayInitRequest(appKey, userId)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayConfiguration internal constructor(val appKey: String)

data class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

data class LevelPlayAdInfo(val adUnitId: String, val auctionId: String, val adNetwork: String, val revenue: Double)

data class LevelPlayAdError(val adUnitId: String, val errorCode: Int, val errorMessage: String)

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50)
        @JvmField val LEADERBOARD = LevelPlayAdSize(728, 90)
        @JvmField val MEDIUM_RECTANGLE = LevelPlayAdSize(300, 250)

        /** The adaptive size for [width] dp (the screen's width without one): 90 dp high from 728 dp, else 50. */
        @JvmStatic
        @JvmOverloads
        fun createAdaptiveAdSize(context: Context, width: Int? = null): LevelPlayAdSize? {
            val dp = width ?: (context.resources.displayMetrics.run { widthPixels / density }).toInt()
            return LevelPlayAdSize(dp, if (dp >= 728) 90 else 50)
        }
    }
}

/** One ad unit's loads and shows, shared by the interstitial and rewarded ads; each load allows one show. */
internal class AdUnit(private val adUnitId: String, private val bidFloor: Double?, private val adFormat: String) {
    var impressionListener: LevelPlayImpressionDataListener? = null
    private var loaded: LevelPlayAdInfo? = null

    fun isReady() = loaded != null

    fun load(onLoaded: (LevelPlayAdInfo) -> Unit, onFailed: (LevelPlayAdError) -> Unit) = LevelPlay.onMain {
        val (info, error) = LevelPlay.auction(adUnitId, bidFloor)
        loaded = info
        info?.let(onLoaded) ?: onFailed(error!!)
    }

    /** Plays [displayed], the impression, then [after] (told whether the ad unit is clicked); 509 without a loaded ad. */
    fun show(onFailed: (LevelPlayAdError) -> Unit, displayed: (LevelPlayAdInfo) -> Unit, after: (LevelPlayAdInfo, Boolean) -> Unit) = LevelPlay.onMain {
        val info = loaded ?: return@onMain onFailed(LevelPlayAdError(adUnitId, 509, "No ad to show"))
        loaded = null
        displayed(info)
        LevelPlay.impression(info, adFormat, impressionListener)
        after(info, adUnitId in LevelPlay.clickedAdUnits)
    }
}
