// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBBidRewardVideoHandler extends RewardVideoHandlerStandIn {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) { super(placementId, unitId); }

    public void loadFromBid(String token) { startLoad(true, token); }

    public boolean isBidReady() { return ready(); }

    public void showFromBid() { startShow(); }

    public void showFromBid(String rewardId) { startShow(); }
}
