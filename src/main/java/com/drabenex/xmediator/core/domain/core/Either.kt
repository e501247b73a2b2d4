/*
 * Two-case result type holding either a success value or an error.
 */
package com.drabenex.xmediator.core.domain.core

sealed class Either<out L, out R> {

    data class Success<out R>(val value: R) : Either<Nothing, R>()
    data class Error<out L>(val error: L) : Either<L, Nothing>()
}
