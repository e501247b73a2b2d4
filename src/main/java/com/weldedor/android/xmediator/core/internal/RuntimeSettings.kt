package com.weldedor.android.xmediator.core.internal

/** The test mode and verbose logging an init runs with, once the developer settings are applied. */
data class RuntimeSettings(val testMode: Boolean, val verbose: Boolean) {
    /** [testMode], for callers that read the settings as a pair. */
    val first: Boolean get() = testMode

    /** [verbose], for callers that read the settings as a pair. */
    val second: Boolean get() = verbose
}
