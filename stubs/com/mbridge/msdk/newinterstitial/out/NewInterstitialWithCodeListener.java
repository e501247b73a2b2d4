// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public abstract class NewInterstitialWithCodeListener {
    public abstract void onLoadCampaignSuccess(MBridgeIds ids);
    public abstract void onResourceLoadSuccess(MBridgeIds ids);
    public abstract void onResourceLoadFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    public abstract void onAdShow(MBridgeIds ids);
    public abstract void onAdClicked(MBridgeIds ids);
    public abstract void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
    public abstract void onVideoComplete(MBridgeIds ids);
    public abstract void onAdCloseWithNIReward(MBridgeIds ids, RewardInfo rewardInfo);
    public abstract void onEndcardShow(MBridgeIds ids);
    public abstract void onShowFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
}
