/*
 * The placement is named by its id string in fill and closeAd, all three calls suspend, and the
 * AdConfig members are inherited as well.
 */
package com.weldedor.android.xmediator.core.internal

/** The filler of one format: keeps the format's placements loaded into its cache. */
internal interface AdSlot2 : AdConfig {
    suspend fun start(config: AdTypeConfiguration)

    /** A load asks for an ad of this placement: a lazy placement starts loading. */
    suspend fun fill(adId: String)

    /** The ad of this placement was used up: its placement may load again. */
    suspend fun closeAd(adId: String)
}
