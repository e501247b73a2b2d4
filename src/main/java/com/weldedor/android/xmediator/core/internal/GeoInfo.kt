package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

/** Session scope ("sns") sent with events and waterfall requests: the ad repository's counts. */
internal class GeoInfo(@SerializedName("ar") private val adRepository: FormatCountsModel)

/** Ad repository counts per format, under the formats' short codes; absent formats are left out. */
internal class FormatCountsModel(
    @SerializedName("ban_p") private val bannerPhone: CountModel?,
    @SerializedName("ban_t") private val bannerTablet: CountModel?,
    @SerializedName("ban_m") private val bannerMrec: CountModel?,
    @SerializedName("ban_a") private val bannerAdaptive: CountModel?,
    @SerializedName("itt") private val interstitial: CountModel?,
    @SerializedName("rew") private val rewarded: CountModel?,
    @SerializedName("apo") private val appOpen: CountModel?,
    @SerializedName("nat_c") private val nativeCompact: CountModel?,
    @SerializedName("nat_s") private val nativeStandard: CountModel?,
)

/** One format's count of ads held. */
internal class CountModel(@SerializedName("co") private val count: Int)
