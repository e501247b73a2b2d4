/*
 * Has a single method, so a lambda can receive the blocked ad and the block details.
 */
package com.drabenex.xmediator.core.domain.adquality.domain.entities

fun interface AdQualityAdMonitorListener {
    fun onAdBlocked(info: AdQualityAdInfo, blockInfo: AdQualityAdBlockedInfo)
}
