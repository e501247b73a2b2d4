/*
 * A single OkHttp interceptor that runs every registered interceptor as its own chain, ordered by
 * InterceptorEntry's comparison. A concurrent set holds the entries, so registration can change
 * while requests run.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentSkipListSet
import kotlin.reflect.KClass
import okhttp3.Interceptor
import okhttp3.Response

object OrderedInterceptor : Interceptor {
    private val interceptors = ConcurrentSkipListSet<InterceptorEntry>()

    private fun isSameInterceptorClass(interceptorClass: KClass<out Interceptor>, entry: InterceptorEntry) =
        entry.interceptor::class == interceptorClass

    override fun intercept(chain: Interceptor.Chain): Response {
        // A sorted snapshot is taken so that registrations made during this request do not change
        // its chain.
        val sortedInterceptors = interceptors.toSortedSet()
        return InterceptorChain(chain, sortedInterceptors).proceed(chain.request())
    }

    fun register(element: Interceptor) {
        // Set semantics apply, so an entry that compares equal to an existing one is not added.
        interceptors += InterceptorEntry(
            InterceptorTypes.interceptorTypeOrdinal(element::class),
            element
        )
    }

    fun unregister(interceptorClass: KClass<out Interceptor>) {
        // This removes every entry whose interceptor's runtime class is exactly this class;
        // subclasses stay registered.
        interceptors.removeAll { isSameInterceptorClass(interceptorClass, it) }
    }
}
