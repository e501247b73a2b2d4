/*
 * Immutable pair of code and message; message must be non-null, while code may be null.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ErrorInfo {
    public final String code;
    public final String message;

    public ErrorInfo(String code, String message) {
        message.getClass();
        this.code = code;
        this.message = message;
    }
}
