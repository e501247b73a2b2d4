// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

public class MBNewInterstitialHandler extends InterstitialHandlerStandIn {
    public MBNewInterstitialHandler(Context context, String placementId, String unitId) { super(placementId, unitId); }

    public void load() { startLoad(false, null); }

    public boolean isReady() { return ready(); }

    public void show() { startShow(); }
}
