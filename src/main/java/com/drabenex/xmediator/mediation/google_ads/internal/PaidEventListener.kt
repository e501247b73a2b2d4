/*
 * Bridges two Google Mobile Ads callbacks, the paid event and the earned reward, to the adapters
 * they belong to. Each listener resolves its adapter through an AdapterRef when the callback fires
 * and stops when none is found. The paid event passes its AdValue and the useImpressionEcpm flag
 * on to notifyPaidEvent. The reward only triggers the reward listener's onEarnReward: the reward's
 * amount and type are logged, not passed on.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.native_.NativeAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem

/** Reports a fullscreen, banner or native ad's paid event to its adapter's show listener (see [notifyPaidEvent]). */
class PaidEventListener(
    private val listeners: AdapterRef,
    private val adConfig: GoogleLoadParams,
    private val eventLogger: AdapterLogger,
) : OnPaidEventListener {
    override fun onPaidEvent(value: AdValue) {
        val adapter = resolveAdapter<Any>(listeners, eventLogger, "onPaidEvent") ?: return
        eventLogger.debug { "onPaidEvent: ${value.valueMicros} ${value.currencyCode}" }
        // Native adapters expose showListener on their own type, and anything else must be
        // Showable; an adapter that is neither ends the callback without a report.
        val showListener = if (adapter is NativeAdapter) adapter.showListener else (adapter as? Showable ?: return).showListener
        notifyPaidEvent(showListener, eventLogger, adConfig.useImpressionEcpm, value)
    }
}

/** Reports a rewarded ad's reward to its adapter's reward listener. */
class RewardEarnedListener(
    private val listeners: AdapterRef,
    private val eventLogger: AdapterLogger,
) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(reward: RewardItem) {
        val adapter = resolveAdapter<RewardedAdapter>(listeners, eventLogger, "onUserEarnedReward") ?: return
        eventLogger.debug { "onUserEarnedReward: ${reward.amount} ${reward.type}" }
        adapter.rewardListener?.onEarnReward() ?: logMissingListener(eventLogger, "onEarnReward")
    }
}
