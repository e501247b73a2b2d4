package com.weldedor.android.xmediator.core.internal

internal class ErrorReportFactory(
    private val exceptionRules: AdapterPackages
) {

    /**
     * Attempts to use the exception stack to identify the adapter that generated this exception. When no adapters are found `MediaType2.APPLICATION` is returned.
     */
    fun toErrorReport(e: Throwable, message: String): CrashEvent {

        // Walks the cause chain; comparing to the previous throwable stops a cause that points to
        // itself.
        var current: Throwable? = e
        var last: Throwable? = null
        while (current != null && current != last) {
            val requireCurrent = current
            // Frames are checked top-down and the first rule set whose prefixes match a class name
            // wins, so rule set order matters.
            requireCurrent.stackTrace.forEach { stackTrace ->
                exceptionRules.ruleSets.firstOrNull { rule ->
                    rule.parameters.any { stackTrace.className.startsWith(it) }
                }?.let {
                    // The report keeps the original throwable even when the match was found in a
                    // nested cause.
                    return CrashEvent(throwable = e, message = message, type = it, virtualSource = stackTrace)
                }
            }
            last = requireCurrent
            current = requireCurrent.cause
        }

        // Reached when no frame in any cause matches, or when e has no stack frames.
        return CrashEvent(throwable = e, message = message, type = MediaType2.APPLICATION, virtualSource = null)
    }

}
