package com.weldedor.android.xmediator.core.internal

import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class RulesConfigDto(
    @field:SerializedName("rules")
    private var rules: List<RuleConfig>?,

    @field:SerializedName("snapshot_sec")
    private var snapshotSeconds: Long,

    @field:SerializedName("imp_ret")
    private var impressionRetention: BanConfigDto,
) {
    /**
     * snapshot_sec is read as seconds, so 60 becomes 60000 ms. Null rules are handed to
     * RuleParsers.parseRules unchanged.
     */
    fun toConfig(): CappingSettings = CappingSettings(RuleParsers.parseRules(rules), snapshotSeconds.toDuration(DurationUnit.SECONDS).inWholeMilliseconds, impressionRetention.toModel())
}
