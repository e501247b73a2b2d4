/*
 * Errors for the three consent operations; each holds a reason and an optional CMP code that
 * defaults to null.
 */
package com.drabenex.xmediator.core.domain.cmp

sealed class CMPError(val cmpCode: Int?, val reason: String) {
    class RequirementsUpdateFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class ConsentGatheringFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
    class ShowPrivacyFormFailed(cmpCode: Int? = null, reason: String) : CMPError(cmpCode, reason)
}
