/*
 * A class with no state and only an empty public constructor.
 */
package com.weldedor.android.xmediator.core.internal;

public final class EmptyHolder {

    public EmptyHolder() {
    }
}
