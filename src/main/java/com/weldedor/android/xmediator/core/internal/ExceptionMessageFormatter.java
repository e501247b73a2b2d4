/*
 * Appends an exception's message to a caller-supplied builder, which it changes, and returns the
 * builder's full text.
 */
package com.weldedor.android.xmediator.core.internal;

public abstract class ExceptionMessageFormatter {

    public static String appendMessage(Exception exception, StringBuilder messageBuilder) {
        messageBuilder.append(exception.getMessage());
        String message = messageBuilder.toString();
        return message;
    }
}
