// Stand-in for a MAX error.
package com.applovin.mediation;

public final class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) { this.code = code; this.message = message; }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    /**
     * These repeat the MAX code and message, not the mediated network's own.
     */
    public int getMediatedNetworkErrorCode() { return code; }
    public String getMediatedNetworkErrorMessage() { return message; }
    public Object getWaterfall() { return null; }
}
