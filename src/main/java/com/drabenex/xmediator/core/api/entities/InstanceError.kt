/*
 * Lists the ways an ad network instance can fail, each case exposing a readable message that
 * toString also returns. Most cases are singletons with fixed text, while InvalidConfiguration,
 * Skipped and LoadFailed build their message from the values they carry.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class InstanceError {

    override fun toString(): String = message

    public abstract val message: String

    public object Unexpected : InstanceError() {
        override val message: String get() = "Unexpected error."
    }

    public object UnsupportedType : InstanceError() {
        override val message: String get() = "Unsupported ad type."
    }

    public object InvalidClassname : InstanceError() {
        override val message: String get() = "Invalid classname."
    }

    public class InvalidConfiguration(public val key: String) : InstanceError() {
        override val message: String get() = "Invalid or missing configuration param: '$key'."
    }

    public object ReinitializationUnsupported : InstanceError() {
        override val message: String get() = "Reinitialization unsupported."
    }

    public object InitTimeout : InstanceError() {
        override val message: String get() = "Init timeout."
    }

    public object InitializationFailed : InstanceError() {
        override val message: String get() = "Initialization failed."
    }

    public object Timeout : InstanceError() {
        override val message: String get() = "Load timeout."
    }

    public data class Skipped(
        public val reason: String
    ) : InstanceError() {
        /**
         * The reason is inserted as given, so reason "by cap" gives "Skipped by cap."
         */
        override val message: String get() = "Skipped $reason."
    }

    public data class LoadFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null,
    ) : InstanceError() {
        /**
         * Starts with the fixed prefix and appends one sentence per non-null field in order; e.g.
         * adapterCode 3 with only reason "no fill" gives "Load failed. Adapter code 3. Reason: no
         * fill."
         */
        override val message: String get() {
            return buildString {
                append("Load failed.")
                adapterCode?.let { append(" Adapter code $adapterCode.") }
                errorName?.let { append(" Adapter error name $errorName.") }
                reason?.let { append(" Reason: $reason.") }
            }
        }
    }
}
