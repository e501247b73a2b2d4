package com.weldedor.android.xmediator.core.internal

/** The init response the SDK goes on with, and where it came from (backend, disk cache or CDN). */
internal data class ResolvedInitResponse(
    val dto: InitResponseDTO,
    val fallbackStrategy: FallbackStrategy,
)
