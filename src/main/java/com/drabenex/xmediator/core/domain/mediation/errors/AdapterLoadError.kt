/*
 * Lists the reasons an adapter load can fail. Each case carries a numeric code and a name, and the
 * name is also its string form.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError(val code: Int, val message: String) {

    /**
     * InitTimeout and Timeout share code 2, so the code alone cannot tell them apart.
     */
    object InitTimeout : AdapterLoadError(2, "InitTimeout")
    object Timeout : AdapterLoadError(2, "Timeout")
    object Unexpected : AdapterLoadError(9, "Unexpected")
    object Initialization : AdapterLoadError(3, "Initialization")
    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")
    object InvalidClassname : AdapterLoadError(5, "InvalidClassname")
    object ReInitialization : AdapterLoadError(6, "ReInitialization")
    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    /**
     * This is the only case with its own toString. It appends adapterCode, errorName and reason to
     * the name, for example "RequestFailed {adapterCode: null, errorName: null, reason: null}".
     */
    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError(1, "RequestFailed") {
        override fun toString(): String {
            return "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"
        }
    }

    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    /**
     * Blocked carries a reason, as Skipped does, but has its own code, 10.
     */
    class Blocked(val reason: String) : AdapterLoadError(10, "Blocked")

    override fun toString(): String {
        return message
    }

}
