/*
 * Models each ad instance's outcome in a waterfall as a sealed hierarchy: tried instances end as
 * Success or Failure and carry a latency, while Unused ones hold only their InstanceInformation.
 * Attempted lets callers read latencyInMillis without checking which attempted outcome they hold.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

public sealed class InstanceResult {
    public abstract val information: InstanceInformation

    public sealed class Attempted : InstanceResult() {
        public abstract val latencyInMillis: Long
    }

    public data class Success internal constructor(
        public override val information: InstanceInformation,
        public val latency: Duration,
        public val subNetworkName: String?,
        public val creativeId: String?,
        public val ecpm: Float,
        public val mediation: String,
        public val adNetwork: String,
    ) : Attempted() {
        /**
         * Truncates the Duration to whole milliseconds, so a latency of 1.9 ms reads as 1.
         */
        public override val latencyInMillis: Long
            get() = latency.inWholeMilliseconds

        @Deprecated(
            message = "This field is deprecated and will be removed in a future release. Please use adNetwork instead.",
            replaceWith = ReplaceWith(expression = "adNetwork")
        )
        /**
         * Set once at construction from information.name and not a constructor parameter, so data
         * class equals, copy and toString ignore it.
         */
        public val networkName: String = information.name
    }

    public data class Failure internal constructor(
        public override val information: InstanceInformation,
        public val latency: Duration,
        public val error: InstanceError,
    ) : Attempted() {
        public override val latencyInMillis: Long
            get() = latency.inWholeMilliseconds
    }

    public data class Unused internal constructor(
        public override val information: InstanceInformation
    ) : InstanceResult()
}
