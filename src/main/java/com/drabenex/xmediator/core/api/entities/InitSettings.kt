/*
 * Holds the options given at SDK initialization, with a fluent builder that fills them in. Each
 * setter stores its value and returns the same builder, so calls chain in any order; build then
 * copies the stored values into a new InitSettings.
 */
package com.drabenex.xmediator.core.api.entities

public class InitSettings(
    public val userProperties: UserProperties? = null,
    public val consentInformation: ConsentInformation? = null,
    @Deprecated("No longer used and will be removed in a future release.")
    public val placementIds: Set<String>? = null,
    public val clientVersion: String? = null,
    public val test: Boolean = false,
    public val verbose: Boolean = false,
) {

    public class Builder {

        private var userProperties: UserProperties? = null
        private var clientVersion: String? = null
        private var consentInformation: ConsentInformation? = null
        /**
         * Stays null until setTest is called; build turns an unset flag into false, matching the
         * constructor default.
         */
        private var test: Boolean? = null
        private var verbose: Boolean? = null

        public fun setUserProperties(userProperties: UserProperties): Builder {
            this.userProperties = userProperties
            return this
        }

        public fun setConsentInformation(consentInformation: ConsentInformation): Builder {
            this.consentInformation = consentInformation
            return this
        }

        public fun setClientVersion(clientVersion: String): Builder {
            this.clientVersion = clientVersion
            return this
        }

        public fun setTest(test: Boolean): Builder {
            this.test = test
            return this
        }

        public fun setVerbose(verbose: Boolean): Builder {
            this.verbose = verbose
            return this
        }

        /**
         * Ignores its argument and returns the builder unchanged, so placement ids passed here
         * never reach the built settings.
         */
        @Deprecated("No longer used and will be removed in a future release.")
        public fun setPlacementIds(placementIds: Set<String>): Builder = this

        /**
         * Never passes placementIds, so every built instance has it null; a builder with nothing
         * set yields null options with test and verbose false.
         */
        public fun build(): InitSettings =
            InitSettings(
                userProperties = userProperties,
                consentInformation = consentInformation,
                clientVersion = clientVersion,
                test = test ?: false,
                verbose = verbose ?: false,
            )
    }
}
