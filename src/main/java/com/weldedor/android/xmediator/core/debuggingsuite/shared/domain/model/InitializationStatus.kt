/*
 * Carried by DebuggingSuiteRepository's initializationStatus flow, one value at a time.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** Where the SDK init and then the debugging suite's own init stand. */
enum class InitializationStatus {
    SdkNotInitialized,
    Initializing,
    Succeeded,
    Failed,
    SdkSucceeded,
    SdkFailed,
}
