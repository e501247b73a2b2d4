/*
 * Sealed HTTP failure types: an unexpected error with its own message, or a fixed-message socket
 * timeout.
 */
package com.drabenex.xmediator.core.api.entities

sealed class HttpError {

    abstract val message: String

    internal data class Unexpected(override val message: String) : HttpError()

    internal object SocketTimeout : HttpError() {
        private val label = "SocketTimeout"
        override val message: String get() = label
    }
}
