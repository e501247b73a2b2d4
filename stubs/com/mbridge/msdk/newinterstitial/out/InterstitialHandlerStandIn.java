// Stand-in for the Mintegral (MBridge) SDK: the callbacks of its interstitial handlers; see
// com.mbridge.msdk.out.HandlerStandIn.
package com.mbridge.msdk.newinterstitial.out;

import com.mbridge.msdk.out.HandlerStandIn;
import com.mbridge.msdk.out.RewardInfo;

public abstract class InterstitialHandlerStandIn extends HandlerStandIn {
    private NewInterstitialWithCodeListener listener;

    protected InterstitialHandlerStandIn(String placementId, String unitId) { super(placementId, unitId); }

    public void setInterstitialVideoListener(NewInterstitialWithCodeListener listener) { this.listener = listener; }

    @Override
    protected void loaded() {
        if (listener == null) return;
        listener.onLoadCampaignSuccess(ids);
        listener.onResourceLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(int code, String message) {
        if (listener != null) listener.onResourceLoadFailWithCode(ids, code, message);
    }

    /**
     * Every show completes the video and closes with RewardInfo(true); onEndcardShow and
     * onAdCloseWithNIReward, which the SDK may call, never come.
     */
    @Override
    protected void shown(boolean clicked) {
        if (listener == null) return;
        listener.onAdShow(ids);
        if (clicked) listener.onAdClicked(ids);
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void showFailed(int code, String message) {
        if (listener != null) listener.onShowFailWithCode(ids, code, message);
    }
}
