/*
 * Data class that pairs a partner class name and a name with an untyped parameter map.
 */
package com.weldedor.android.xmediator.core.internal

internal data class InitPartner(
    val classname: String,
    val name: String,
    val params: Map<Any?, Any?>
)
