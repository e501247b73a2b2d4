/*
 * Builds "crash" error events through the event factory and hands them to the sink's saveError.
 * The two entry points differ only in how the message and stack trace are produced.
 */
package com.weldedor.android.xmediator.core.internal

class CrashReporter(
    private val eventFactory: EventFactory,
    private val eventSink: BidderMarker,
) {
    /**
     * The level's name goes in the component slot, the stack frames are joined with "|", and no
     * thread is passed.
     */
    fun reportThrowable(exception: Throwable, diagnosticsLevel: MediaType2) {
        // EventFactory.createEvent takes the type, component, message, stack trace and thread.
        eventSink.saveError(
            eventFactory.createEvent("crash", diagnosticsLevel.name, exception.message, exception.stackTrace.joinToString("|"), null),
        )
    }

    fun reportCrash(crashEvent: CrashEvent) {
        val stackTraceFormatter = eventFactory.configProvider
        val description =
            try {
                // Any throwable from formatting lands in the catch below, so a crash is still
                // saved when formatting fails.
                CrashDescription(
                    ThrowableFormatter.summarize(crashEvent.throwable, false, 1000),
                    stackTraceFormatter.buildStackTraceString(crashEvent.throwable, crashEvent.virtualSource),
                )
            } catch (e: Throwable) {
                // Falls back to the throwable's class name when it cannot be formatted
                CrashDescription(runCatching { crashEvent.throwable.javaClass.name }.getOrNull(), "")
            }
        // The name may be null and the stack trace empty when the fallback was used.
        eventSink.saveError(
            eventFactory.createEvent("crash", crashEvent.type.name, description.name, description.stackTrace, crashEvent.message),
        )
    }
}
