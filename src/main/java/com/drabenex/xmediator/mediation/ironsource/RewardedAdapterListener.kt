package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener

/** A rewarded adapter's side of the SDK's demand-only callbacks, which IronSourceRewardedManager routes to it by instance id. */
interface RewardedAdapterListener : ISDemandOnlyRewardedVideoListener
