/*
 * A one-method callback, usable as a lambda, that receives an ad space which may be null.
 */
package com.drabenex.xmediator.core.domain.banner

fun interface AdSpaceUpdatable {
    fun updateAdSpace(adSpace: String?)
}
