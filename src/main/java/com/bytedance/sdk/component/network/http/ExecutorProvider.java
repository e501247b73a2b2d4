/*
 * Supplies an ExecutorService plus the flag RequestChain checks before queuing calls.
 */
package com.bytedance.sdk.component.network.http;

import java.util.concurrent.ExecutorService;

public interface ExecutorProvider {
    ExecutorService getExecutor();
    boolean isEnabled();
}
