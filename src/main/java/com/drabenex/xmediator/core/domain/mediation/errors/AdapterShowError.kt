/*
 * Lists the reasons an adapter show can fail: a general ShowFailed with optional adapter details,
 * or Blocked with a reason.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError(val code: Int, val message: String) {
    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(1, "ShowFailed")

    data class Blocked(val reason: String) : AdapterShowError(2, "Blocked")
}
