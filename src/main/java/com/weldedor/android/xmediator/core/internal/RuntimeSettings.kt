package com.weldedor.android.xmediator.core.internal

/** Test mode and verbose logging as TestModeResolver resolves them from the init settings and developer overrides. */
internal data class RuntimeSettings(val testMode: Boolean, val verbose: Boolean)
