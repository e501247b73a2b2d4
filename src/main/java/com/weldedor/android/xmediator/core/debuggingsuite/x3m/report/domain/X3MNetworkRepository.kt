/*
 * save hands over a partner list and getPartners reads partners back; the in-memory implementation
 * keeps only the last list saved.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain

import com.weldedor.android.xmediator.core.internal.Partner

/** The partners (networks) the SDK init response named, as the X3M suite screens list them. */
internal interface X3MNetworkRepository {
    fun save(partners: List<Partner>)
    fun getPartners(): List<Partner>
}
