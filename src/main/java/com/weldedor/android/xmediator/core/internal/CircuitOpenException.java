/*
 * IOException raised for an open circuit, with the same message in both constructors. The optional
 * integer code stays null when none is supplied.
 */
package com.weldedor.android.xmediator.core.internal;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class CircuitOpenException extends IOException {

    @Nullable
    public final Integer code;

    public CircuitOpenException() {
        super("Circuit is open");
        this.code = null;
    }

    public CircuitOpenException(@Nullable Integer code) {
        super("Circuit is open");
        this.code = code;
    }
}
