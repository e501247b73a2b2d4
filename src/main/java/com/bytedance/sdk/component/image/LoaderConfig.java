/*
 * Declares the loader configuration: debug flag, cache settings, stream cache, response factory,
 * thread pools, logger and executor.
 */
package com.bytedance.sdk.component.image;

import java.util.concurrent.ExecutorService;

public interface LoaderConfig {

boolean isDebug();

CacheConfig getCacheConfig();

StreamCache getStreamCache();

ResponseCreator getResponseCreator();

ThreadPools getThreadPools();

ImageLogger getLogger();

ExecutorService getExecutor();

}
