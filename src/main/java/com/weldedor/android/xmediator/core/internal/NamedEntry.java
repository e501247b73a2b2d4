package com.weldedor.android.xmediator.core.internal;

/**
 * Base entry carrying a fixed name.
 */
public abstract class NamedEntry extends AdSessionBase {
    public final String name;

    public NamedEntry(String name) {
        this.name = name;
    }
}
