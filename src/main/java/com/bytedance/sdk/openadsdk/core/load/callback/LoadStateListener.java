package com.bytedance.sdk.openadsdk.core.load.callback;

import com.bytedance.sdk.openadsdk.core.mt.callback.EventLogger;

/**
 * Told of one load: notifyMessage at its start, reportEvent on failure, log on success (the
 * members of EventLogger).
 */
public interface LoadStateListener extends EventLogger {
}
