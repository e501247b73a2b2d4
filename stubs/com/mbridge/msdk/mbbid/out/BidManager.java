// Stand-in for the Mintegral (MBridge) SDK, with only what the Mintegral adapters
// (com.drabenex.xmediator.mediation.mintegral) call; see out/HandlerStandIn for how it answers.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;
import com.mbridge.msdk.out.HandlerStandIn;

public final class BidManager {
    private BidManager() {}

    /** A token made for the initialized app (its bid markup is that token), or null before init. */
    public static String getBuyerUid(Context context) { return HandlerStandIn.newToken(); }
}
