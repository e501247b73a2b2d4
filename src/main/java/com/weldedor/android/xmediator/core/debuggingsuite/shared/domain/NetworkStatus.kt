/*
 * Result for one partner network. Successful carries SDK and adapter versions, MissingAdapter
 * carries an error text defaulting to "Adapter Missing", and both expose id.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

sealed interface NetworkStatus {

    val id: String

    data class Successful(
        override val id: String,
        val name: String,
        val sdkVersion: String,
        val adapterVersion: String,
    ) : NetworkStatus

    data class MissingAdapter(
        override val id: String,
        val name: String,
        val error: String = "Adapter Missing",
    ) : NetworkStatus
}
