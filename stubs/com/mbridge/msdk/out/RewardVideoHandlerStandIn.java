// Stand-in for the Mintegral (MBridge) SDK: the callbacks of its rewarded video handlers; see HandlerStandIn.
package com.mbridge.msdk.out;

public abstract class RewardVideoHandlerStandIn extends HandlerStandIn {
    private RewardVideoWithCodeListener listener;

    protected RewardVideoHandlerStandIn(String placementId, String unitId) { super(placementId, unitId); }

    public void setRewardVideoListener(RewardVideoWithCodeListener listener) { this.listener = listener; }

    @Override
    protected void loaded() {
        if (listener == null) return;
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    @Override
    protected void loadFailed(int code, String message) {
        if (listener != null) listener.onVideoLoadFailWithCode(ids, code, message);
    }

    @Override
    protected void shown(boolean clicked) {
        if (listener == null) return;
        listener.onAdShow(ids);
        if (clicked) listener.onVideoAdClicked(ids);
        listener.onVideoComplete(ids);
        // Every close reports a complete view, so a video closed early cannot be played here; the
        // SDK reports false for a view the user did not complete.
        listener.onAdClose(ids, new RewardInfo(true));
    }

    @Override
    protected void showFailed(int code, String message) {
        if (listener != null) listener.onShowFailWithCode(ids, code, message);
    }
}
