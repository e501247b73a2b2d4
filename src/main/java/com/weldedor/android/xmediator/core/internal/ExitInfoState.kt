package com.weldedor.android.xmediator.core.internal

/** What AppExitReporter remembers: no exit selected yet, or the exit it selected (null if none). */
internal sealed interface ExitInfoState

/** No exit has been selected yet. */
internal object UncachedExitInfo : ExitInfoState

/** The exit selected on the first call, kept for the life of the reporter. */
internal class CachedExitInfo(@JvmField val exitInfo: ApplicationExitInfo2?) : ExitInfoState
