/*
 * Fans out the SDK's demand-only rewarded video callbacks to the RewardedAdapterListener
 * registered for each callback's instance id. These cover load, open, close, show failure, click
 * and reward, and the arguments pass through unchanged.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyRewardedVideoListener
import com.ironsource.mediationsdk.logger.IronSourceError

/** The SDK's one demand-only rewarded listener: hands each callback to the adapter registered for its instance. */
object IronSourceRewardedManager : IronSourceManager<RewardedAdapterListener>(), ISDemandOnlyRewardedVideoListener {
    /**
     * getInstance is inherited from IronSourceManager; when it finds nothing for the id, the
     * callback goes nowhere, so a reward for an unregistered instance is lost.
     */
    override fun onRewardedVideoAdLoadSuccess(instanceId: String) { getInstance(instanceId)?.onRewardedVideoAdLoadSuccess(instanceId) }
    override fun onRewardedVideoAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) { getInstance(instanceId)?.onRewardedVideoAdLoadFailed(instanceId, ironSourceError) }
    override fun onRewardedVideoAdOpened(instanceId: String) { getInstance(instanceId)?.onRewardedVideoAdOpened(instanceId) }
    override fun onRewardedVideoAdClosed(instanceId: String) { getInstance(instanceId)?.onRewardedVideoAdClosed(instanceId) }
    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) { getInstance(instanceId)?.onRewardedVideoAdShowFailed(instanceId, ironSourceError) }
    override fun onRewardedVideoAdClicked(instanceId: String) { getInstance(instanceId)?.onRewardedVideoAdClicked(instanceId) }
    override fun onRewardedVideoAdRewarded(instanceId: String) { getInstance(instanceId)?.onRewardedVideoAdRewarded(instanceId) }
}
