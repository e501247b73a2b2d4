package com.weldedor.android.xmediator.core.internal;

public interface StringCallback {
    /**
     * Receives a single string value.
     */
    void accept(String value);
}
