/*
 * Turns callback-style code into suspend calls: the block gets the coroutine's continuation
 * wrapped as a SafeContinuation, and the caller stays suspended until the block resumes it. The
 * second overload first switches to the given context, so the block starts there.
 */
@file:JvmName("WrapCallbackKt")

package com.drabenex.xmediator.core.utils

import com.weldedor.android.xmediator.core.internal.ContinuationWrapper
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/** A continuation that a callback may resume at most once; later calls are ignored. */
interface SafeContinuation<T> {
    fun resume(value: T)
    /**
     * Delivers a failure to the suspended caller in place of a value.
     */
    fun resumeWithException(exception: Throwable)
}

/** Suspends until the callback-style [block] resumes the continuation it is given. */
@Suppress("UNCHECKED_CAST")
suspend fun <T> wrapCallback(block: (SafeContinuation<T>) -> Unit): T =
    suspendCancellableCoroutine { continuation ->
        block(ContinuationWrapper(continuation) as SafeContinuation<T>)
    }

/** The same as [wrapCallback], with [block] started in [context]. */
suspend fun <T> wrapCallback(context: CoroutineContext, block: (SafeContinuation<T>) -> Unit): T =
    withContext(context) { wrapCallback(block) }
