package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RulesConfigDto(
    @field:SerializedName("rules")
    private var rules: List<RuleConfigDTO>?,

    @field:SerializedName("snapshot_sec")
    private var snapshotSeconds: Long,

    @field:SerializedName("imp_ret")
    private var impressionRetention: BanConfigDTO,
) {
    /**
     * snapshot_sec is read as seconds, so 60 becomes a one-minute Duration. Null rules are handed
     * to RulesMapper unchanged.
     */
    fun toConfig(): CappingSettings = CappingSettings(RulesMapper.toConfig(rules), snapshotSeconds.toDuration(DurationUnit.SECONDS), impressionRetention.toModel())
}
