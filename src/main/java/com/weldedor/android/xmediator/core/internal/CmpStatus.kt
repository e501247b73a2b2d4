package com.weldedor.android.xmediator.core.internal

/** Outcome of the CMP automation run; [value] is the name reported to the backend. */
internal interface CmpStatus {
    val value: String
}
