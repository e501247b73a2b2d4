package com.weldedor.android.xmediator.core.internal;

/**
 * A result carrying a numeric code and a message.
 */
public abstract class ResultCode extends ImpressionResult {
    /**
     * Numeric code carried with the message; no range is checked here.
     */
    public final int code;

    public final String message;

    public ResultCode(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
