package com.weldedor.android.xmediator.core.internal

/** The payload a batch event carries: one subclass per kind of event the SDK reports. */
sealed class AdSessionBase
