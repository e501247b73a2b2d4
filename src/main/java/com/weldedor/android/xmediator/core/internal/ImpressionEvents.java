/*
 * One shared ImpressionEvents object; it declares no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ImpressionEvents extends AbstractHandlerBase {
    public static final ImpressionEvents INSTANCE = new ImpressionEvents();
}
