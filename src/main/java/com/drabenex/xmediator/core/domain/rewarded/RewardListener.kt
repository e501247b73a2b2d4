/*
 * A single callback for an earned reward, usable as a lambda.
 */
package com.drabenex.xmediator.core.domain.rewarded

fun interface RewardListener {
    fun onEarnReward()
}
