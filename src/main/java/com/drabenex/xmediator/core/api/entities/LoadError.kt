/*
 * Lists the reasons an ad load can fail as a sealed hierarchy with a fixed message per case;
 * toString returns that message, so logging an error prints its text.
 */
package com.drabenex.xmediator.core.api.entities

public sealed class LoadError {

    public object NoFill : LoadError() {
        override val message: String
            get() = "Request no fill."
    }

    public data class RequestFailed internal constructor(
        public val httpError: HttpError
    ) : LoadError() {
        /**
         * Builds its text from the wrapped HttpError's message at each read.
         */
        override val message: String
            get() = "Request failed. Http error: ${httpError.message}"
    }

    public object PlacementDisabled : LoadError() {
        override val message: String
            get() = "Placement disabled."
    }

    public object AppDisabled : LoadError() {
        override val message: String
            get() = "Application disabled."
    }

    public object AlreadyUsed : LoadError() {
        override val message: String
            get() = "Already used."
    }

    public abstract val message: String

    override fun toString(): String = message
}
