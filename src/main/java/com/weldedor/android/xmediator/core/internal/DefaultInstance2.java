/*
 * Declares a singleton BaseRecord subclass, reached through its INSTANCE field.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultInstance2 extends BaseRecord {
    public static final DefaultInstance2 INSTANCE = new DefaultInstance2();
}
