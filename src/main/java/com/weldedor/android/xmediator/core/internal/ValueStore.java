/*
 * Declares a flag lookup by integer index and a write of one string value.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ValueStore {
    Boolean getFlag(int i);

    void putValue(String str);
}
