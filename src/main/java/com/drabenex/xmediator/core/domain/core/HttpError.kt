/*
 * HTTP failures with a message: a fixed socket-timeout case, or an unexpected case with caller
 * text.
 */
package com.drabenex.xmediator.core.domain.core

@Deprecated(message = "Used only for backwards compatibility with PrebidMobile")
internal sealed class HttpError {

    abstract val message: String

    object SocketTimeout : HttpError() {
        override val message = "SocketTimeout"
    }

    data class Unexpected(
        override val message: String,
    ) : HttpError()
}
