// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
