/*
 * Defines a function that maps one int value to another.
 */
package com.weldedor.android.xmediator.core.internal;

public interface IntTransform {
    int apply(int baseValue);
}
