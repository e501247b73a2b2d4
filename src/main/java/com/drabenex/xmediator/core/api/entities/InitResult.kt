package com.drabenex.xmediator.core.api.entities

public sealed class InitResult {

    /**
     * Represents a successful result
     *
     * @property sessionId id of the mediation session
     */
    public data class Success(
        val sessionId: String
    ) : InitResult() {
        /**
         * Prints only the session id, keeping the same text as the data class default.
         */
        override fun toString(): String = "Success(sessionId=$sessionId)"
    }

    /**
     * Error codes run 1 to 3 with one code per case; keep them distinct, since callers may switch
     * on the number rather than the type.
     */
    public sealed class Error : InitResult() {

        public abstract val errorCode: Int

        public abstract val message: String

        /**
         * When the app is disabled and the SDK could not be initialized
         */
        public object AppDisabled : Error() {
            override val errorCode: Int = 3
            override val message: String = "Application disabled."
        }

        /**
         * When the initialization request fails and the SDK could not be initialized
         */
        public object RequestFailed : Error() {
            override val errorCode: Int = 1
            override val message: String = "Initialization request failed."
        }

        /**
         * When attempting to reinitialize the SDK again
         */
        public object ReInit : Error() {
            override val errorCode: Int = 2
            override val message: String = "SDK already initialized."
        }
    }
}
