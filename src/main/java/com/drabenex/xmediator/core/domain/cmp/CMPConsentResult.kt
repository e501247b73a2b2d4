/*
 * Holds the outcome of a consent run: the status reached and whether ads may be requested.
 * Equality and hashing cover both fields, so two results with the same status and flag are equal.
 */
package com.drabenex.xmediator.core.domain.cmp

class CMPConsentResult(
    val status: Status,
    val canRequestAds: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CMPConsentResult

        if (status != other.status) return false
        return canRequestAds == other.canRequestAds
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + canRequestAds.hashCode()
        return result
    }

    override fun toString(): String = "CMPConsentResult(status=$status, canRequestAds=$canRequestAds)"

    /**
     * Each status is a singleton object, so comparing statuses in equals compares identity.
     */
    sealed class Status {
        object Gathered : Status()
        object PrivacyOptionsUpdated : Status()
        object AlreadyGathered : Status()
    }
}
