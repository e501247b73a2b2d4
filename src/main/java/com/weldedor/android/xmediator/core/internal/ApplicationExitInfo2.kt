/*
 * Holds one recorded process exit and turns it into the lowercase key under which that exit is
 * reported. buildKey maps the exit reason to a category prefix (crash, anr or exit) and a detail
 * suffix, then appends the importance's enum name. Only reason and importance feed the key;
 * timestamp, description, status and trace do not.
 */
package com.weldedor.android.xmediator.core.internal

data class ApplicationExitInfo2 constructor(
    @JvmField val reason: ApplicationExitReason,
    @JvmField val timestamp: Long,
    val description: String?,
    val importance: ProcessImportance,
    val status: Int,
    val trace: String?,
) {
    /**
     * Builds a lowercase key of the form prefix_suffix_importance. For example, CRASH_NATIVE with
     * an importance named FOREGROUND gives "crash_native_foreground".
     */
    fun buildKey(): String {
        // The when is exhaustive over ApplicationExitReason, so adding a reason fails to compile
        // until it is given a prefix and suffix pair.
        val (prefix, suffix) = when (reason) {
            ApplicationExitReason.CRASH ->
                Pair("crash", "jvm")

            ApplicationExitReason.CRASH_NATIVE ->
                Pair("crash", "native")

            ApplicationExitReason.ANR ->
                Pair("anr", "system")

            // LOW_MEMORY counts as a crash rather than an exit, giving for example
            // "crash_low_memory_foreground".
            ApplicationExitReason.LOW_MEMORY ->
                Pair("crash", "low_memory")

            ApplicationExitReason.EXCESSIVE_RESOURCE_USAGE ->
                Pair("crash", "excessive_resource")

            // Only the user-requested, user-stopped, other, permission-change, unknown and empty
            // reasons use the exit prefix, and ANR alone uses anr.
            ApplicationExitReason.USER_REQUESTED ->
                Pair("exit", "user_requested")

            ApplicationExitReason.USER_STOPPED ->
                Pair("exit", "user_stopped")

            ApplicationExitReason.DEPENDENCY_DIED ->
                Pair("crash", "dependency_died")

            ApplicationExitReason.OTHER ->
                Pair("exit", "other")

            ApplicationExitReason.SIGNALED ->
                Pair("crash", "signaled")

            ApplicationExitReason.PERMISSION_CHANGE ->
                Pair("exit", "permission_change")

            ApplicationExitReason.INITIALIZATION_FAILURE ->
                Pair("crash", "initialization_failure")

            ApplicationExitReason.UNKNOWN ->
                Pair("exit", "unknown")

            ApplicationExitReason.EMPTY ->
                Pair("exit", "empty")
        }

        val typePrefix = "${prefix}_${suffix}"
        val importanceSuffix = "${typePrefix}_${importance.name}"

        // Lowercasing applies to the importance enum name too, so keys never carry uppercase.
        return importanceSuffix.lowercase()
    }
}
