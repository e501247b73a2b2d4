package com.weldedor.android.xmediator.core.internal

/** Represents a result that is not going to be used. */
internal data class UnusedResult(
    override val information: InstanceInformation2,
) : LoadResultRaw() {
    /**
     * Overridden so the output uses the short name "Unused" rather than the class name.
     */
    override fun toString(): String = "Unused(information=$information)"
}
