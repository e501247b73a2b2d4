/*
 * Single-method callback taking an AdapterExpirationInfo, so a Kotlin lambda can implement it.
 */
package com.drabenex.xmediator.core.domain.fullscreen.listeners

fun interface AdapterExpirationListener {
    fun onExpired(info: AdapterExpirationInfo)
}
