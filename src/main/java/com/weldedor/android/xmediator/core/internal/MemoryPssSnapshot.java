/*
 * Immutable value holding four memory readings as longs, for Java heap, native heap, graphics and
 * total, with equality over all four.
 */
package com.weldedor.android.xmediator.core.internal;

public final class MemoryPssSnapshot {
    public final long graphicsPssMb;
    public final long javaHeapPssMb;
    public final long nativeHeapPssMb;
    public final long totalPssMb;

    /**
     * Parameters run java, native, graphics, total, which differs from the field declaration
     * order; pass the arguments in this order.
     */
    public MemoryPssSnapshot(long javaHeapPssMb, long nativeHeapPssMb, long graphicsPssMb, long totalPssMb) {
        this.javaHeapPssMb = javaHeapPssMb;
        this.nativeHeapPssMb = nativeHeapPssMb;
        this.graphicsPssMb = graphicsPssMb;
        this.totalPssMb = totalPssMb;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MemoryPssSnapshot)) {
            return false;
        }
        MemoryPssSnapshot memoryPssSnapshot = (MemoryPssSnapshot) obj;
        return this.javaHeapPssMb == memoryPssSnapshot.javaHeapPssMb && this.nativeHeapPssMb == memoryPssSnapshot.nativeHeapPssMb && this.graphicsPssMb == memoryPssSnapshot.graphicsPssMb && this.totalPssMb == memoryPssSnapshot.totalPssMb;
    }

    @Override
    public final int hashCode() {
        // Folds fields in constructor order with multiplier 31, starting from javaHeap and adding
        // total last; equal snapshots always hash equally because both methods use the same four
        // fields.
        return Long.hashCode(this.totalPssMb) + HashCombiner2.combineHash(this.graphicsPssMb, HashCombiner2.combineHash(this.nativeHeapPssMb, Long.hashCode(this.javaHeapPssMb) * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MemoryPssSnapshot(javaHeapPssMb=");
        sb.append(this.javaHeapPssMb);
        sb.append(", nativeHeapPssMb=");
        sb.append(this.nativeHeapPssMb);
        sb.append(", graphicsPssMb=");
        sb.append(this.graphicsPssMb);
        sb.append(", totalPssMb=");
        // The helper appends the total and the closing parenthesis, giving for example
        // MemoryPssSnapshot(javaHeapPssMb=1, nativeHeapPssMb=2, graphicsPssMb=3, totalPssMb=6).
        return StringBuilderHelper.appendLongAndChar(sb, this.totalPssMb, ')');
    }
}
