/*
 * Converts LevelPlay SDK ad data into the mediator's own types: eCPM from revenue, invalid-ad
 * checks, extras maps, banner sizes, a native ad description, and impression and expiration info.
 * The impression builders call the eCPM helpers. The invalid-ad checks and the test suite launcher
 * read LevelPlayToggles flags each time they run, so a toggle change affects later calls.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.AlertDialog
import android.content.Context
import com.drabenex.xmediator.core.domain.adquality.domain.entities.AdQualityAdBlockedInfo
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.ExpirationReason
import com.ironsource.mediationsdk.ads.nativead.LevelPlayNativeAd
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.impression.LevelPlayImpressionData

/**
 * Scales the reported revenue by 1000 to get an eCPM, e.g. revenue 0.0025 becomes 2.5f.
 */
internal fun LevelPlayAdInfo.getEcpm() = this.revenue.times(1000).toFloat()

/**
 * An ad is invalid only when the validation toggle is on and the network name is blank; with the
 * toggle off every ad passes.
 */
internal fun LevelPlayAdInfo.isInvalid(): Boolean =
    LevelPlayToggles.invalidAdValidationEnabled && adNetwork.isBlank()

internal fun AdInfo.isInvalid(): Boolean =
    LevelPlayToggles.invalidAdValidationEnabled && adNetwork.isBlank()

internal fun AdInfo.getEcpm() = this.revenue.times(1000).toFloat()

/**
 * A null value gives an empty map, so callers get no "reported_ecpm" key instead of a null entry.
 */
internal fun Float?.toExtrasMap() =
    if (this == null) emptyMap() else mapOf("reported_ecpm" to this)

internal fun BannerSize.toLevelPlayAdSize(context: Context) = when (this) {
    BannerSize.Phone -> LevelPlayAdSize.BANNER
    BannerSize.Tablet -> LevelPlayAdSize.LEADERBOARD
    BannerSize.Mrec -> LevelPlayAdSize.MEDIUM_RECTANGLE
    is BannerSize.Adaptive -> if (maxWidth != null) {
        LevelPlayAdSize.createAdaptiveAdSize(
            context,
            maxWidth
        )
    } else
        LevelPlayAdSize.createAdaptiveAdSize(context)

    else -> LevelPlayAdSize.BANNER
}

internal fun LevelPlayNativeAd.x3mDescription() =
    "title: $title, advertiser: $advertiser, body: $body, callToAction: $callToAction, icon: $icon }"

/**
 * A null AdInfo gives an eCPM of 0 and empty extras; "reported_sub_network" is added only when
 * adNetwork is non-null.
 */
internal fun AdInfo?.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        this?.getEcpm() ?: 0f,
        mutableMapOf<String, Any>().apply {
            this@toAdapterImpressionInfo?.adNetwork?.let { this.put("reported_sub_network", it) }
        }
    )

internal fun LevelPlayImpressionData.toAdapterImpressionInfo() =
    AdapterImpressionInfo(
        ecpm = (this.revenue?.toFloat() ?: 0f) * 1000f,
        extras = mutableMapOf<String, Any>().apply {
            adNetwork?.let { put("reported_sub_network", it) }
            precision?.let { put("revenue_precision", it) }
        }
    )

internal fun AdQualityAdBlockedInfo.toAdapterExpirationInfo() = AdapterExpirationInfo(
    reason = ExpirationReason.BlockedByAdQuality(reason),
    extras = extras?.toMap(),
)

internal fun openIntegrationTestSuite(context: Context) {
    // With the toggle on, the suite launches at once with the application context; otherwise a
    // flag is saved and a dialog asks the user to reopen the app.
    if (LevelPlayToggles.enableIntegrationTestSuite) LevelPlay.launchTestSuite(context.applicationContext)
    else {
        LevelPlayAdapterPrefs.setTestSuiteFlag(context)

        AlertDialog.Builder(context)
            .setTitle("LevelPlay Test Suite")
            .setMessage("You need to reopen the app to launch the Test Suite.")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

internal fun validateIntegration(context: Context) {
    LevelPlay.validateIntegration(context)
}
