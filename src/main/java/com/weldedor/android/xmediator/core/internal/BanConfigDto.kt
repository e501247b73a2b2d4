package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName

class BanConfigDto {
    @SerializedName("max_sec")
    private var maxSec: Long = 0L

    @SerializedName("exclude_ban")
    private var excludeBan: Boolean? = null

    @SerializedName("ban_max_rec")
    private var banMaxRec: Int? = null

    /**
     * max_sec stays in seconds; an absent exclude_ban means false, and an absent max_sec gives
     * zero.
     */
    fun toModel(): CacheEntryConfig = CacheEntryConfig(
        maxSec,
        excludeBan ?: false,
        banMaxRec
    )
}
