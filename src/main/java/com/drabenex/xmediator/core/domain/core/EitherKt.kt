/*
 * Helpers that test which case an Either holds, pull out its values, and chain or transform
 * results. Success-side helpers pass errors through unchanged, error-side helpers pass successes
 * through, and success()/error() wrap plain values.
 */
@file:JvmName("EitherKt")

package com.drabenex.xmediator.core.domain.core

internal val <L, R> Either<L, R>.isSuccess: Boolean
    get() = when (this) {
        is Either.Success -> true
        is Either.Error -> false
    }

internal val <L, R> Either<L, R>.isError: Boolean
    get() = when (this) {
        is Either.Success -> false
        is Either.Error -> true
    }

/**
 * On the JVM this getter compiles to getValue, so the function form below needs a different JVM
 * name.
 */
internal val <L, R> Either<L, R>.value: R?
    get() = when (this) {
        is Either.Success -> this.value
        is Either.Error -> null
    }

/** The success value, or null for an error. */
@JvmName("getValueOrNull")
internal fun <L, R> Either<L, R>.getValue(): R? = value

internal val <L, R> Either<L, R>.toPair: Pair<L?, R?>
    get() = when (this) {
        is Either.Success -> null to this.value
        is Either.Error -> this.error to null
    }

internal fun <L, R, B> Either<L, R>.map(f: (R) -> B): Either<L, B> = when (this) {
    is Either.Success -> f(this.value).success()
    is Either.Error -> this.error.error()
}

/**
 * f always runs; an error passes null, so f cannot tell an error from a success that holds null.
 */
internal fun <L, R, B> Either<L, R>.mapOrNull(f: (R?) -> B): B = when (this) {
    is Either.Success -> f(this.value)
    is Either.Error -> f(null)
}

internal inline fun <L, R, B> Either<L, R>.flatMap(f: (R) -> Either<L, B>): Either<L, B> = when (this) {
    is Either.Success -> f(this.value)
    is Either.Error -> this.error.error()
}

/**
 * An error from f replaces the result; otherwise the original value is kept, e.g. Success(5) with
 * f returning Success(Unit) stays Success(5).
 */
internal inline fun <L, R> Either<L, R>.alsoOnSuccess(f: (R) -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Success -> {
        when (val other = f(this.value)) {
            is Either.Error -> other.error.error()
            is Either.Success -> this.value.success()
        }
    }

    is Either.Error -> this.error.error()
}

/**
 * If f fails, its error wins; otherwise the original error is kept, so this never turns an error
 * into a success.
 */
internal inline fun <L, R> Either<L, R>.doOnError(f: () -> Either<L, Unit>): Either<L, R> = when (this) {
    is Either.Error -> {
        when (val other = f()) {
            is Either.Error -> other.error.error()
            is Either.Success -> this.error.error()
        }
    }

    is Either.Success -> this.value.success()
}

/**
 * f may recover to a success or change the error's type to T.
 */
internal inline fun <L, R, T> Either<L, R>.mapOnError(f: (L) -> Either<T, R>): Either<T, R> = when (this) {
    is Either.Error -> this.error.let(f)
    is Either.Success -> this.value.success()
}

internal fun <E> E.error(): Either.Error<E> = Either.Error(this)
internal fun <T> T.success(): Either.Success<T> = Either.Success(this)

// The same two builders in call form, as `success(value)` / `error(value)`.
@JvmName("successOf")
internal fun <T> success(value: T): Either.Success<T> = Either.Success(value)

/**
 * The JVM name keeps this apart from the extension error(), which compiles to the same static
 * signature.
 */
@JvmName("errorOf")
internal fun <E> error(value: E): Either.Error<E> = Either.Error(value)
