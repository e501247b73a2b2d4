package com.drabenex.xmediator.mediation.google_ads.internal

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import java.lang.ref.WeakReference

/** Reports a fullscreen ad's paid event to its adapter's show listener (see [notifyPaidEvent]). */
class PaidEventListener(
    private val listeners: AdapterRef,
    private val adConfig: GoogleLoadParams,
    private val eventLogger: AdapterLogger,
) : OnPaidEventListener {
    override fun onPaidEvent(value: AdValue) {
        val adapter = resolveAdapter<InterstitialAdapter>(listeners, eventLogger, "onPaidEvent") ?: return
        eventLogger.debug { "onPaidEvent: ${value.valueMicros} ${value.currencyCode}" }
        notifyPaidEvent(adapter, eventLogger, adConfig.useImpressionEcpm, value)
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

/** The context an ad loads with: the activity when the params ask for it and it is still there, else the application. */
fun getResolvedContext(params: GoogleLoadParams, activityRef: WeakReference<Activity>, context: Context): Context =
    (if (params.useActivityContext) activityRef.get() else null) ?: context
