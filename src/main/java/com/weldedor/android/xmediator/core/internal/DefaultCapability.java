/*
 * Exposes one shared instance of a member-less BaseRecord subclass.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DefaultCapability extends BaseRecord {
    public static final DefaultCapability instance = new DefaultCapability();
}
