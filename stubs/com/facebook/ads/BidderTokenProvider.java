// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
package com.facebook.ads;

import android.content.Context;
import java.util.UUID;

/** Makes the bidder token that a server bid sends back as its payload. */
public final class BidderTokenProvider {
    static final String TOKEN_PREFIX = "meta-token:";

    private BidderTokenProvider() {}

    public static String getBidderToken(Context context) {
        // A prefix plus a random UUID, unlike the SDK's opaque token.
        return TOKEN_PREFIX + UUID.randomUUID();
    }
}
