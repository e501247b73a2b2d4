/*
 * Declares read-only cache settings: enable flags, memory and disk sizes, directory, logging,
 * time-to-live and concurrency.
 */
package com.bytedance.sdk.component.image;

import java.io.File;

public interface CacheConfig {

boolean isEnabled();

boolean isDiskCacheEnabled();

int getMemoryCacheSize();

File getCacheDir();

int getDiskCacheSize();

boolean isLogEnabled();

long getCacheTtl();

int getMaxConcurrency();
}
