/*
 * Holds a rule's id, target and condition list as plain JVM fields, with value equality over all
 * three.
 */
package com.weldedor.android.xmediator.core.internal

internal class Rule(
    @JvmField val id: String,
    @JvmField val target: RuleTarget,
    @JvmField val conditions: ArrayList<Condition>
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Rule) return false

        if (id != other.id) return false
        if (target != other.target) return false
        // conditions is compared with list equality, which uses Condition.equals.
        if (conditions != other.conditions) return false

        return true
    }

    /**
     * conditions is a mutable ArrayList, so changing the list changes this hash; don't mutate it
     * while the Rule is used as a hash key.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + target.hashCode()
        result = 31 * result + conditions.hashCode()
        return result
    }

    override fun toString(): String =
        "Rule(id=$id, target=$target, conditions=$conditions)"
}
