package com.weldedor.android.xmediator.core.internal

import okhttp3.Interceptor

internal class InterceptorEntry(
    val priority: Int,
    @JvmField val interceptor: Interceptor
) : Comparable<InterceptorEntry> {

    /**
     * Orders by priority first. Equal interceptors compare as 0, so a TreeSet keeps one. Other
     * pairs with equal priority order by class name, or by hashCode when the class is the same.
     */
    override fun compareTo(other: InterceptorEntry): Int {
        val priorityComparison = priority.compareTo(other.priority)
        if (priorityComparison != 0) return priorityComparison

        // To ensure TreeSet distinct behavior, only compare by hash if classes are the same type.
        // This allows multiple different custom interceptors with the same priority to coexist.
        if (interceptor == other.interceptor) return 0

        val sameClass = interceptor::class.java == other.interceptor::class.java
        // Two different instances of one class with equal hash codes compare as 0, and a TreeSet
        // keeps only one of them.
        return if (sameClass) interceptor.hashCode().compareTo(other.interceptor.hashCode())
        else interceptor::class.java.name.compareTo(other.interceptor::class.java.name)
    }
}
