/*
 * Describes a configuration entry: a key, label, source, unit, type, an integer limit, and boxed
 * per-value checks.
 */
package com.weldedor.android.xmediator.core.internal;

public interface ConfigSource2 {

    
    Boolean isLimitSet(int value);

    String getKey();

    int getLimit();

    Boolean isFlagSet(int value);

    String getLabel();

    String getSource();

    String getUnit();

    String getType();
}
