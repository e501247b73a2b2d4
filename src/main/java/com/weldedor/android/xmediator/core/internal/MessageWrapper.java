/*
 * Wraps a message string, and the getClass check in the constructor rejects a null message.
 */
package com.weldedor.android.xmediator.core.internal;

public final class MessageWrapper extends AbstractPlaceholder {
    public final String message;

    public MessageWrapper(String message) {
        super();
        message.getClass();
        this.message = message;
    }
}
