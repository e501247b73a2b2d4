/*
 * LifecycleState for the destroyed stage, whose string form is Destroyed.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.NotNull;

public final class DestroyedState extends LifecycleState {

    @Override
    @NotNull
    public final String toString() {
        return "Destroyed";
    }
}
