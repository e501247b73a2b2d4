/*
 * Singleton CMP status for consent gathered successfully, passing its message and the value 1 to
 * CmpStatus.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ConsentGathered extends CmpStatus {
    public static final ConsentGathered INSTANCE = new ConsentGathered();

    public ConsentGathered() {
        super("Consent gathered successfully.", 1);
    }
}
