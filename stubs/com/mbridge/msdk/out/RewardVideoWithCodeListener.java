// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.out;

public interface RewardVideoWithCodeListener {
    void onLoadSuccess(MBridgeIds ids);
    void onVideoLoadSuccess(MBridgeIds ids);
    void onVideoLoadFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
    void onAdShow(MBridgeIds ids);
    void onVideoAdClicked(MBridgeIds ids);
    void onVideoComplete(MBridgeIds ids);
    /**
     * The stub never calls this; the SDK calls it when an end card appears.
     */
    void onEndcardShow(MBridgeIds ids);
    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
    void onShowFailWithCode(MBridgeIds ids, int errorCode, String errorMessage);
}
