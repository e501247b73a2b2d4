package com.weldedor.android.xmediator.core.internal;

/**
 * Error used when consent requirements cannot be updated.
 */
public final class ConsentUpdateFailure extends SdkError {

    /**
     * A shared instance; the error has no per-call state.
     */
    public static final ConsentUpdateFailure INSTANCE = new ConsentUpdateFailure();

    public ConsentUpdateFailure() {
        // 4 is the error code passed to SdkError with this message.
        super("Failed to update consent requirements.", 4);
    }
}
