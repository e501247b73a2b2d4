/*
 * A Helpers subtype whose only own behaviour is printing as "Idle".
 */
package com.weldedor.android.xmediator.core.internal;

public final class IdleLifecycleState extends Helpers {

    @Override
    public String toString() {
        return "Idle";
    }
}
