/*
 * Orders Level values by their verbosity number, lower first, by comparing the two boxed ints with
 * compareValues.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.logging.Level;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LevelComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(
                Integer.valueOf(((Level) a).getVerbosity()),
                Integer.valueOf(((Level) b).getVerbosity())
        );
    }
}
