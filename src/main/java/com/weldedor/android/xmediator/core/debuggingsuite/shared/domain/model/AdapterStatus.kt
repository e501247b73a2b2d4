/*
 * Models an adapter's state as one of three cases sharing an id, so a when over them needs no else
 * branch.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

sealed interface AdapterStatus {
    val id: String
    data class Unknown(override val id: String) : AdapterStatus
    data class Successful(override val id: String, val sdkVersion: String, val adapterVersion: String) : AdapterStatus
    /**
     * When no error is passed, error holds a fixed default message.
     */
    data class MissingAdapter(override val id: String, val error: String = "Adapter Missing") : AdapterStatus
}
