/*
 * Models show failures as a sealed hierarchy: four fixed states as singleton objects, plus two
 * data classes that carry details. Every case supplies message, and toString returns that message,
 * so logging an error prints the same text.
 */
package com.drabenex.xmediator.core.api.entities

/** Why an ad could not be shown. */
public sealed class ShowError {

    public abstract val message: String

    override fun toString(): String = message

    public object NotRequested : ShowError() {
        override val message: String get() = "Ad not requested."
    }

    public object NoLongerAvailable : ShowError() {
        override val message: String get() = "Ad no longer available."
    }

    public object Loading : ShowError() {
        override val message: String get() = "Ad is loading."
    }

    public object AlreadyUsed : ShowError() {
        override val message: String get() = "Ad already used."
    }

    public data class ShowFailed(
        public val adapterCode: Int? = null,
        public val errorName: String? = null,
    ) : ShowError() {
        /**
         * Appends only the parts that are set. For example, adapterCode 3 with no errorName gives
         * "Show failed. Adapter code 3."
         */
        override val message: String get() = buildString {
            append("Show failed.")
            adapterCode?.let { append(" Adapter code $it.") }
            errorName?.let { append(" Adapter error name $it.") }
        }
    }

    public data class Capped(
        public val ruleId: String,
    ) : ShowError() {
        override val message: String get() = "Capped by rule $ruleId."
    }
}
