// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.out;

public class RewardInfo {
    private final boolean completeView;

    public RewardInfo(boolean completeView) { this.completeView = completeView; }

    public boolean isCompleteView() { return completeView; }
}
