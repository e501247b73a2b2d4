/*
 * A condition pairing a comparison operator with a numeric target; equality and hashing use both
 * fields.
 */
package com.weldedor.android.xmediator.core.internal;

public final class NumberCondition extends AbstractPlugin {
    public final OperatorType op;
    public final double target;

    public NumberCondition(OperatorType operatorType, double d) {
        this.op = operatorType;
        this.target = d;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NumberCondition)) {
            return false;
        }
        NumberCondition numberCondition = (NumberCondition) obj;
        if (this.op != numberCondition.op) {
            return false;
        }
        // Double.compare, unlike ==, makes NaN equal to NaN and treats 0.0 and -0.0 as different,
        // matching the Double.hashCode used below.
        return Double.compare(this.target, numberCondition.target) == 0;
    }

    public final int hashCode() {
        int hashCode = this.op.hashCode();
        // The op's hash times 31 plus the target's hash, so conditions that are equal under equals
        // share a hash.
        return Double.hashCode(this.target) + (hashCode * 31);
    }

    public final String toString() {
        return "Number(op=" + this.op + ", target=" + this.target + ')';
    }
}
