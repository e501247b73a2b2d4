package com.weldedor.android.xmediator.core.internal

/** Outcome of the CMP automation run; [value] is the name reported to the backend, [code] its number. */
internal abstract class CmpStatus(val value: String, val code: Int)
