/*
 * One process-wide map; ConcurrentHashMap lets threads share it without locking and rejects null
 * keys and values.
 */
package com.weldedor.android.xmediator.core.internal

import java.util.concurrent.ConcurrentHashMap

/** Params a client bidder keeps on the device, by the `local_params_id` its bid carries to the waterfall. */
internal object LocalParamsStore {
    val params = ConcurrentHashMap<String, Map<String, Any>>()
}
