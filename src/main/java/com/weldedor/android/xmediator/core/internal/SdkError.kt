package com.weldedor.android.xmediator.core.internal

/** A CMP automation run that ended in an error: its message and code. */
internal abstract class SdkError(message: String, code: Int) : CmpStatus(message, code)
