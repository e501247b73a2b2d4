/*
 * Turns an InstanceError into a flat InstanceErrorDto: a numeric type code plus nullable fields
 * that only the matching subtype fills. Each field comes from a small private extension that casts
 * with as? and yields null on a mismatch. Example: a Skipped error gets type 8 and its
 * skippedReason, while adapterCode, errorName, reason and invalidConfigurationKey stay null.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError

internal fun InstanceError.toInstanceErrorDto() = InstanceErrorDto(
    toErrorType(),
    message,
    toAdapterCode(),
    toErrorName(),
    toErrorReason(),
    toInvalidConfigurationKey(),
    toSkippedReason()
)

/**
 * Non-null only for LoadFailed, as are errorName and reason below.
 */
private fun InstanceError.toAdapterCode() =
    (this as? InstanceError.LoadFailed)?.adapterCode

private fun InstanceError.toErrorName() =
    (this as? InstanceError.LoadFailed)?.errorName

private fun InstanceError.toErrorReason() =
    (this as? InstanceError.LoadFailed)?.reason

private fun InstanceError.toInvalidConfigurationKey() =
    (this as? InstanceError.InvalidConfiguration)?.key

private fun InstanceError.toSkippedReason() =
    (this as? InstanceError.Skipped)?.reason

// Numeric error type codes passed on to the Unity side
private fun InstanceError.toErrorType() = when (this) {
    is InstanceError.LoadFailed -> 0
    InstanceError.InitTimeout -> 1
    InstanceError.InitializationFailed -> 3
    InstanceError.InvalidClassname -> 4
    is InstanceError.InvalidConfiguration -> 5
    InstanceError.ReinitializationUnsupported -> 6
    is InstanceError.Skipped -> 8
    InstanceError.Timeout -> 2
    // Unexpected shares code 9 with the else branch, so any subtype not listed here reaches the
    // Unity side as 9.
    InstanceError.Unexpected -> 9
    InstanceError.UnsupportedType -> 7
    else -> 9
}

/** An instance's error for the Unity side; [type] is the code above. */
class InstanceErrorDto(
    val type: Int,
    val message: String,
    val adapterCode: Int?,
    val errorName: String?,
    val reason: String?,
    val invalidConfigurationKey: String?,
    val skippedReason: String?,
)
