/*
 * Reads this process's memory through Debug.MemoryInfo and reports Java heap, native heap,
 * graphics and total PSS in megabytes.
 */
package com.weldedor.android.xmediator.core.internal;

import android.os.Debug;

import kotlin.text.StringsKt;

public final class MemoryUsageReader implements MemoryReader {

    @Override
    public final MemoryPssSnapshot readMemoryUsage() {
        Debug.MemoryInfo mi = new Debug.MemoryInfo();
        // Fills the info for the current process before any stat is read from it.
        Debug.getMemoryInfo(mi);
        final MemoryStatFunction getStat = new MemoryStatFunction(mi);

        final int totalPssFromInfo = mi.getTotalPss();

        // Missing or unparsable stats become -1; total PSS falls back to getTotalPss() when positive.
        final String javaHeap = (String) getStat.invoke("summary.java-heap");
        final Long javaHeapValue = javaHeap != null ? StringsKt.toLongOrNull(javaHeap) : null;
        final long javaHeapKb = javaHeapValue != null ? javaHeapValue : -1L;
        final String nativeHeap = (String) getStat.invoke("summary.native-heap");
        final Long nativeHeapValue = nativeHeap != null ? StringsKt.toLongOrNull(nativeHeap) : null;
        final long nativeHeapKb = nativeHeapValue != null ? nativeHeapValue : -1L;
        final String graphics = (String) getStat.invoke("summary.graphics");
        final Long graphicsValue = graphics != null ? StringsKt.toLongOrNull(graphics) : null;
        final long graphicsKb = graphicsValue != null ? graphicsValue : -1L;
        final String totalPss = (String) getStat.invoke("summary.total-pss");
        final Long totalPssValue = totalPss != null ? StringsKt.toLongOrNull(totalPss) : null;
        final long totalPssKb = totalPssValue != null ? totalPssValue : (totalPssFromInfo > 0 ? totalPssFromInfo : -1L);

        // Stats arrive in kilobytes and are divided by 1024 using integer division, so 204800
        // becomes 200. A -1 value stays -1.
        return new MemoryPssSnapshot(
                javaHeapKb >= 0 ? javaHeapKb / 1024 : -1,
                nativeHeapKb >= 0 ? nativeHeapKb / 1024 : -1,
                graphicsKb >= 0 ? graphicsKb / 1024 : -1,
                totalPssKb >= 0 ? totalPssKb / 1024 : -1
        );
    }
}
