/*
 * Creates its own ObserverRegistry from StateMapper3 with flag false, then registers the given
 * load function under AdState.Load with DefaultImpl.
 */
package com.weldedor.android.xmediator.core.internal;

import kotlin.jvm.functions.Function0;

/** 
 * Registers a load action on an observer registry.
 */
public final class LoadRegistration {

    public final ObserverRegistry loader;

    public LoadRegistration(final Function0 load) {
        this.loader = new ObserverRegistry(StateMapper3.INSTANCE, false);
        loader.addStateAction(DefaultImpl.INSTANCE, AdState.Load, load);
    }
}
