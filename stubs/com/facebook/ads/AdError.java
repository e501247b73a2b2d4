// Stand-in for the Meta Audience Network SDK (com.facebook.ads), with only what the Meta adapters
// (com.drabenex.xmediator.mediation.facebook) call; see AdStandIn for how it answers.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL = 1001;
    public static final int INVALID_BID = 1012;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }
}
