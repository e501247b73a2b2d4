package com.weldedor.android.xmediator.core.internal;

/**
 * Holds a fixed value and returns it unchanged on every call.
 */
public final class ValueWrapper implements ValueProvider {
    public final WrappedValue value;

    public ValueWrapper(WrappedValue value) {
        this.value = value;
    }

    @Override
    public final WrappedValue getValue() {
        return this.value;
    }
}
