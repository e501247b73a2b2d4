package com.weldedor.android.xmediator.core.internal

/** What the network-based banner impression tracker reports besides the network's impression. */
internal object TrackingEvents {
    /** The banner was shown and its network reported no impression (code guessed after the banner violations). */
    val missingImpression: ImpressionResult = object : ResultCode(120002, "Banner ad view shown without a network impression.") {}
}
