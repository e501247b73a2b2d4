/*
 * Stateless singleton of BaseEntity with no members of its own.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NotObstructed extends BaseEntity {
    public static final NotObstructed INSTANCE = new NotObstructed();
}
