/*
 * Holds one A/B test entry; toString prints it under the name ABTest.
 */
package com.weldedor.android.xmediator.core.internal

internal data class ABTest2(val id: Long, val type: String?, val name: String, val group: String) {
    override fun toString() = "ABTest(id=$id, type=$type, name=$name, group=$group)"
}
