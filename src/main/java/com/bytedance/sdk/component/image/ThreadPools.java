/*
 * Declares separate executor services for CPU work and for network work.
 */
package com.bytedance.sdk.component.image;

import java.util.concurrent.ExecutorService;

public interface ThreadPools {

ExecutorService getCpuExecutor();

ExecutorService getNetworkExecutor();

}
