/*
 * Mutable holder for three nullable strings describing a view, with value equality over all three
 * fields.
 */
package com.weldedor.android.xmediator.core.internal

class ObstructingViewInfo {
    @JvmField var className: String? = null
    @JvmField var parentClassName: String? = null
    @JvmField var contentDescription: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObstructingViewInfo) return false
        if (this.className != other.className) return false
        if (this.parentClassName != other.parentClassName) return false
        if (this.contentDescription != other.contentDescription) return false
        return true
    }

    /**
     * A null field contributes 0, so an instance with all fields null hashes to 0. Do not change
     * fields while the object is a key in a hash-based collection.
     */
    override fun hashCode(): Int {
        var result = className?.hashCode() ?: 0
        result = 31 * result + (parentClassName?.hashCode() ?: 0)
        result = 31 * result + (contentDescription?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ObstructingViewInfo(className=$className, parentClassname=$parentClassName, contentDescription=$contentDescription)"
    }
}
