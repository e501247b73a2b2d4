// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.out;

public class MBridgeIds {
    private final String placementId;
    private final String unitId;

    public MBridgeIds(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    @Override
    public String toString() { return "MBridgeIds{placementId='" + placementId + "', unitId='" + unitId + "'}"; }
}
