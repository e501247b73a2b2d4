/*
 * Defines the SDK's exit reason and importance enums and the reason sets used for filtering. Every
 * reason except EMPTY sits in exactly one set: eight crash, two user and three system reasons.
 */
package com.weldedor.android.xmediator.core.internal

/** Why the app's process last ended, from ApplicationExitInfo's reason; [EMPTY] means no matching exit. */
enum class ApplicationExitReason {
    /**
     * Only EMPTY has no platform reason that maps to it.
     */
    CRASH, CRASH_NATIVE, ANR, LOW_MEMORY, EXCESSIVE_RESOURCE_USAGE, USER_REQUESTED, USER_STOPPED, DEPENDENCY_DIED,
    OTHER, SIGNALED, PERMISSION_CHANGE, INITIALIZATION_FAILURE, UNKNOWN, EMPTY
}

/** The importance the process had when it ended, from ApplicationExitInfo's importance. */
enum class ProcessImportance {
    FOREGROUND, FOREGROUND_SERVICE, TOP_SLEEPING, VISIBLE, PERCEPTIBLE, CANT_SAVE_STATE, SERVICE, CACHED, GONE, UNKNOWN
}

/** The reason sets AppExitReporter filters by, grouped as ApplicationExitInfo2.buildKey prefixes them. */
internal object ExitReasonSets {
    /**
     * JvmField exposes these sets to Java as static fields. The crash set goes beyond CRASH and
     * CRASH_NATIVE: it also holds ANR, low memory, excessive resource use, dependency death,
     * signals and initialization failure.
     */
    @JvmField
    val crashReasons: Set<ApplicationExitReason> = setOf(
        ApplicationExitReason.CRASH, ApplicationExitReason.CRASH_NATIVE, ApplicationExitReason.ANR,
        ApplicationExitReason.LOW_MEMORY, ApplicationExitReason.EXCESSIVE_RESOURCE_USAGE,
        ApplicationExitReason.DEPENDENCY_DIED, ApplicationExitReason.SIGNALED, ApplicationExitReason.INITIALIZATION_FAILURE,
    )

    @JvmField
    val userExitReasons: Set<ApplicationExitReason> =
        setOf(ApplicationExitReason.USER_REQUESTED, ApplicationExitReason.USER_STOPPED)

    /**
     * OTHER is where ExitInfoMapper puts every platform reason it doesn't match, so those exits
     * count as system exits.
     */
    @JvmField
    val systemExitReasons: Set<ApplicationExitReason> =
        setOf(ApplicationExitReason.OTHER, ApplicationExitReason.PERMISSION_CHANGE, ApplicationExitReason.UNKNOWN)

    /** Empty: no filtering, the latest exit of any reason. */
    @JvmField
    val defaultReasons: Set<ApplicationExitReason> = emptySet()
}
