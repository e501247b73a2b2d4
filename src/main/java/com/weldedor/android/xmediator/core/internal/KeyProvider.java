/*
 * Contract for anything that can report a single string key.
 */
package com.weldedor.android.xmediator.core.internal;

public interface KeyProvider {
    String getKey();
}
