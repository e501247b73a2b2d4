/*
 * Holds a single mutable set field, initially null, as a stats listener.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

public final class ValueSetHolder implements StatsListener {
    public Set values;
}
