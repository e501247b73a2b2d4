/*
 * Turns Google Mobile Ads callback data into log text and into listener notifications for the
 * mediation adapters. The describe and format helpers build the single-line strings passed to
 * AdapterLogger. The notify helpers read a listener from an adapter or slot and, when none is set,
 * log a warning or keep the info instead of calling it. The two impression helpers take the same
 * flag in opposite senses, so for a given value only one of them reports an impression.
 */
@file:JvmName("AdapterEventsKt")

package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterExpirationInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Splits the SDK's multi-line toString on newlines, strips each line's leading whitespace and
 * joins the pieces with no separator, so the log entry stays on one line.
 */
fun formatResponseInfo(value: ResponseInfo): String = value.toString().splitToSequence('\n')
    .map { it.trimIndent() }
    .joinToString("")

fun logMissingListener(notifier: AdapterLogger, name: String) {
    notifier.warning { describeMissingListener(name) }
}

fun describeMissingListener(name: String): String {
    return "Could not notify $name. Listener not present."
}

/**
 * Writes one entry per adapter response, marked Failure when adError is set and Success otherwise,
 * each with the adapter class name and latency in milliseconds; an empty response list gives an
 * empty string.
 */
fun ResponseInfo.describeAdapterResponses(): String {
    return buildString {
        adapterResponses.forEach { adapterResponse ->
            if (adapterResponse.adError != null) {
                append("Failure: ${adapterResponse.adapterClassName} - latency: ${adapterResponse.latencyMillis} - ")
            } else {
                append("Success: ${adapterResponse.adapterClassName} - latency: ${adapterResponse.latencyMillis}")
            }
        }
    }
}

/**
 * Precision types other than the three listed map to UNKNOWN.
 */
fun AdValue.toImpressionInfo(): AdapterImpressionInfo {
    val precision = when (precisionType) {
        AdValue.PrecisionType.ESTIMATED -> "ESTIMATED"
        AdValue.PrecisionType.PUBLISHER_PROVIDED -> "PUBLISHER_PROVIDED"
        AdValue.PrecisionType.PRECISE -> "PRECISE"
        else -> "UNKNOWN"
    }

    // valueMicros is a single impression's value in micros, so dividing by 1000 gives the value
    // per thousand impressions; for example, 2500 micros gives an ecpm of 2.5.
    return AdapterImpressionInfo(
        ecpm = valueMicros / 1000f,
        extras = mapOf("revenue_precision" to precision),
    )
}

/**
 * Absent fields appear as "null" in the text, and an absent icon or media content gives "icon:
 * null" or "mediaContent: null".
 */
fun describeNativeAd(nativeAd: NativeAd): String {
    val headLine = "headline: ${nativeAd.headline}"
    val body = "body: ${nativeAd.body}"
    val callToAction = "callToAction: ${nativeAd.callToAction}"
    val icon = "icon: ${
        nativeAd.icon?.run {
            "uri: $uri${"has imagen: ${drawable != null}"}"
        }
    }"
    val images = "image_count: ${nativeAd.images.size}"
    val starRating = "starRating: ${nativeAd.starRating}"
    val store = "store: ${nativeAd.store}"
    val price = "price: ${nativeAd.price}"
    val advertiser = "advertiser: ${nativeAd.advertiser}"
    val mediaContent = "mediaContent: ${
        nativeAd.mediaContent?.run {
            "aspect_ratio: $aspectRatio${" - has_video: ${hasVideoContent()}"}${" - has_image: ${mainImage != null}"}"
        }
    }"

    return "$headLine - $body - $callToAction - $icon - $images - $starRating - $store - $price - $advertiser - $mediaContent"
}

fun describeLoadedResponse(responseInfo: ResponseInfo?): String {
    return "onAdLoaded: responseInfo ${responseInfo?.let(::formatResponseInfo)}"
}

fun describeLoadFailure(error: LoadAdError, params: GoogleLoadParams): String {
    val message = "onAdFailedToLoad: ${error.code} ${error.message} - cause ${error.cause?.message} - domain ${error.domain} - responseInfo ${error.responseInfo?.let(::formatResponseInfo)}"
    val customTargeting = if (params.customTargeting != null) " - targeting ${params.customTargeting}" else ""

    return "$message$customTargeting"
}

fun describeShowFailure(adError: AdError): String {
    return "onAdFailedToShowFullScreenContent: ${adError.code} ${adError.message} - cause ${adError.cause?.message} - domain ${adError.domain}"
}

fun notifyLoaded(
    adapter: Loadable,
    responseInfo: ResponseInfo?,
    notifier: AdapterLogger,
    reportedEcpm: Float?,
) {
    val listener = adapter.loadListener
    if (listener == null) {
        logMissingListener(notifier, "onLoaded")
        return
    }

    // The reported_ecpm extra is present only when an estimate was supplied; otherwise extras is
    // an empty map.
    listener.onLoaded(
        AdapterLoadInfo(
            creativeId = responseInfo?.responseId,
            subNetwork = responseInfo?.loadedAdapterResponseInfo?.adSourceName,
            extras = reportedEcpm?.let { value ->
                mapOf(
                    "reported_ecpm" to value,
                )
            }.orEmpty()
        )
    )
}

fun notifyFailedToLoad(
    adapter: Loadable,
    error: AdapterLoadError,
    notifier: AdapterLogger,
) {
    val listener = adapter.loadListener
    if (listener == null) {
        logMissingListener(notifier, "onFailedToLoad")
        return
    }

    listener.onFailedToLoad(error)
}

fun notifyNetworkImpression(
    adapter: Showable,
    notifier: AdapterLogger,
    shouldUseImpressionEcpm: Boolean,
) {
    // When impression eCPM is in use, the impression is reported through notifyPaidEvent with
    // revenue data instead, so this one returns early.
    if (shouldUseImpressionEcpm) return

    val listener = adapter.showListener
    if (listener == null) {
        logMissingListener(notifier, "onNetworkImpression")
        return
    }

    listener.onNetworkImpression()
}

fun notifyPaidEvent(
    showListener: AdapterShowListener?,
    notifier: AdapterLogger,
    usesImpressionEcpm: Boolean,
    value: AdValue,
) {
    // Mirror of notifyNetworkImpression: only runs when impression eCPM is in use, and then
    // reports the paid value as impression info.
    if (!usesImpressionEcpm) return

    val listener = showListener
    if (listener == null) {
        logMissingListener(notifier, "onPaidEvent")
        return
    }

    listener.onNetworkImpression(value.toImpressionInfo())
}

fun notifyExpiration(
    slot: ExpirationListenerSlot,
    info: AdapterExpirationInfo,
) {
    val listener = slot.listener
    // With no listener yet, the expiration info is stored in the slot's pendingInfo rather than
    // dropped.
    if (listener == null) {
        slot.pendingInfo = info
        return
    }

    listener.onExpired(info)
}
