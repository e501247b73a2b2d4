/*
 * A plain enum of three values with no data attached; exactly one applies at a time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

/** What the AB test banner asks for: nothing, a restart to apply a forced group, or to undo it. */
internal enum class RestartBannerState {
    NONE,
    AFTER_FORCE_SET,
    AFTER_RESET,
}
