// Stand-in for the ironSource SDK's demand-only listeners (com.ironsource.mediationsdk.demandOnly):
// each callback names the instance it is for.
package com.ironsource.mediationsdk.demandOnly

import com.ironsource.mediationsdk.logger.IronSourceError

interface ISDemandOnlyRewardedVideoListener {
    fun onRewardedVideoAdLoadSuccess(instanceId: String)
    fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onRewardedVideoAdOpened(instanceId: String)
    fun onRewardedVideoAdClosed(instanceId: String)
    fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onRewardedVideoAdClicked(instanceId: String)
    fun onRewardedVideoAdRewarded(instanceId: String)
}

interface ISDemandOnlyInterstitialListener {
    fun onInterstitialAdReady(instanceId: String)
    fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdOpened(instanceId: String)
    fun onInterstitialAdClosed(instanceId: String)
    fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError)
    fun onInterstitialAdClicked(instanceId: String)
}
