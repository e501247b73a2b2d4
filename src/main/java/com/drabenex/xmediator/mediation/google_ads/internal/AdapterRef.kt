/*
 * Lets SDK callbacks reach their adapter without necessarily keeping it alive. buildRef chooses a
 * strong or weak holder from the params' hard-reference flag and always sets exactly one of the
 * two fields. resolveAdapter later returns the adapter cast to the expected type, or null.
 */
package com.drabenex.xmediator.mediation.google_ads.internal

import java.lang.ref.WeakReference

typealias ListenerRef = AdapterRef

/** How an SDK callback reaches its adapter: held strongly ([strongRef]) or weakly ([weakRef]). */
class AdapterRef(weak: WeakReference<out Any>?, hard: Any?) {
    @JvmField val weakRef: WeakReference<out Any>? = weak
    @JvmField val strongRef: Any? = hard
}

/** A reference to [adapter] under the params' hard-or-weak rule. */
fun buildRef(params: GoogleLoadParams, adapter: Any): AdapterRef =
    if (params.useHardAdapterReference) AdapterRef(weak = null, hard = adapter) else AdapterRef(weak = WeakReference(adapter), hard = null)

object AdapterResolver {
    /** The adapter [ref] holds, or null (logged with the callback's [name]) once it is gone. */
    @JvmStatic
    fun resolve(ref: AdapterRef, logger: AdapterLogger, name: String): Any? =
        (ref.strongRef ?: ref.weakRef?.get()).also { adapter ->
            if (adapter == null) logger.debug { "$name: adapter no longer available" }
        }
}

/**
 * A wrong type yields null just like a collected adapter, but only the collected case is logged.
 */
internal inline fun <reified T> resolveAdapter(ref: AdapterRef, logger: AdapterLogger, name: String): T? =
    AdapterResolver.resolve(ref, logger, name) as? T
