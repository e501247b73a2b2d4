/*
 * Holds a bid's optional eCPM and its raw parameter map, with value equality and hashing over both
 * fields.
 */
package com.weldedor.android.xmediator.core.internal

internal class ClientBid(
    val ecpm: Float?,
    val params: Map<*, *>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientBid) return false
        // Comparing as Any? uses Float.equals, so NaN matches NaN and 0.0 differs from -0.0, which
        // keeps equals consistent with hashCode.
        if (ecpm as Any? != other.ecpm) return false
        if (params != other.params) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ecpm?.hashCode() ?: 0
        result = 31 * result + params.hashCode()
        return result
    }

    override fun toString(): String {
        return "ClientBid(ecpm=$ecpm, params=$params)"
    }
}
