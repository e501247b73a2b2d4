package com.weldedor.android.xmediator.core.internal

/** The CMP automation found no CMP provider class to run. */
internal object ProviderNotFound : CmpStatus("CMP Provider not found.", 0)
