/*
 * Returns a fixed InternalLoadResult, given at construction, as a ValueProvider.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ValueWrapper implements ValueProvider {
    public final InternalLoadResult value;

    public ValueWrapper(InternalLoadResult value) {
        this.value = value;
    }

    @Override
    public final InternalLoadResult getValue() {
        return this.value;
    }
}
