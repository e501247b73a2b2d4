/*
 * Records the given flag in enabled and returns that same value.
 */
package com.weldedor.android.xmediator.core.internal

private class ToggleValueLambda {
    private var enabled = false

    suspend operator fun invoke(value: Boolean): Boolean {
        enabled = value
        return enabled
    }

}
