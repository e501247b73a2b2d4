/*
 * Holds the blocking, recommended and informative issue sections for the health-check screen, plus
 * a flag for failed initialization. The factories build the all-empty state and the failed state.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.presentation.model

data class HealthCheckUiState(
    val criticalSection: IssueSection,
    val warningSection: IssueSection,
    val informativeSection: IssueSection,
    val initFailed: Boolean = false, // Estado de error de inicialización
) {
    /**
     * This is declared in the class body, so equals, hashCode and toString ignore it. copy still
     * recomputes it, because copy builds a new instance. initFailed has no effect on it.
     */
    val isEmpty: Boolean =
        !criticalSection.isVisible &&
            !warningSection.isVisible &&
            !informativeSection.isVisible

    companion object {
        fun empty() =
            HealthCheckUiState(
                criticalSection = IssueSection.empty(IssueSection.Type.BLOCKING),
                warningSection = IssueSection.empty(IssueSection.Type.RECOMMENDED),
                informativeSection = IssueSection.empty(IssueSection.Type.INFORMATIVE),
                initFailed = false,
            )

        /**
         * Starts from empty() so that only the flag differs.
         */
        fun initFailed() = empty().copy(initFailed = true)
    }
}
