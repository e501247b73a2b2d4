/*
 * Stateless singleton of BaseEntity that adds no fields or methods of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class DelayModeEarly extends BaseEntity {
    public static final DelayModeEarly INSTANCE = new DelayModeEarly();
}
