/*
 * Snapshot of SDK runtime state: a sequence number, active and total uptime, and optional ad
 * repository metrics. It extends AdSessionBase, but its equality and hashing use only the four
 * fields declared here.
 */
package com.weldedor.android.xmediator.core.internal

internal class SdkState(
    val sequence: Long,
    val activeUptimeMillis: Long,
    val totalUptimeMillis: Long,
    val adRepository: AdRepoMetricsSnapshot?
) : AdSessionBase() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Anything inherited from AdSessionBase is ignored, so two snapshots with the same four
        // fields are equal.
        if (other !is SdkState) return false
        if (this.sequence != other.sequence) return false
        if (this.activeUptimeMillis != other.activeUptimeMillis) return false
        if (this.totalUptimeMillis != other.totalUptimeMillis) return false
        if (this.adRepository != other.adRepository) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sequence.hashCode()
        result = 31 * result + activeUptimeMillis.hashCode()
        result = 31 * result + totalUptimeMillis.hashCode()
        // A null adRepository contributes 0 to the hash, in line with equals, which treats two
        // null repositories as equal.
        result = 31 * result + (adRepository?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SdkState(" +
            "sequence=$sequence, " +
            "activeUptimeMillis=$activeUptimeMillis, " +
            "totalUptimeMillis=$totalUptimeMillis, " +
            "adRepository=$adRepository" +
            ")"
    }
}
