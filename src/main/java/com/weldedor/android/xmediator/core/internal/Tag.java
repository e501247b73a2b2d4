package com.weldedor.android.xmediator.core.internal;

/**
 * Keeps which networks were initialized, by adapter class name.
 */
public interface Tag {
    void markInitialized(String name);
}
