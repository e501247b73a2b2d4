/*
 * Turns each internal adapter load error into the InstanceError that the public API exposes. It
 * uses one exhaustive when over the sealed class, so a new subclass needs a new branch before this
 * compiles. Skipped and Blocked both become InstanceError.Skipped with only their reason kept, so
 * callers cannot tell them apart.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

object AdapterLoadErrorMapper {
    @JvmStatic
    fun toInstanceError(e: AdapterLoadError): InstanceError =
        when (e) {
            is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(
                e.adapterCode,
                e.errorName,
                e.reason
            )
            AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
            AdapterLoadError.Timeout -> InstanceError.Timeout
            AdapterLoadError.Initialization -> InstanceError.InitializationFailed
            AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
            AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
            AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
            AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
            is AdapterLoadError.Skipped -> InstanceError.Skipped(e.reason)
            is AdapterLoadError.Blocked -> InstanceError.Skipped(e.reason)
            AdapterLoadError.Unexpected -> InstanceError.Unexpected
        }
}

/**
 * Extension form, so callers can write error.toInstanceError(). It hands the work to the mapper
 * object.
 */
fun AdapterLoadError.toInstanceError(): InstanceError = AdapterLoadErrorMapper.toInstanceError(this)
