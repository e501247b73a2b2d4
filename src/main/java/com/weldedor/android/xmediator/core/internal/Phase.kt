/*
 * Names a phase, and data class equality compares phases by that name alone.
 */
package com.weldedor.android.xmediator.core.internal

internal data class Phase(val name: String)
