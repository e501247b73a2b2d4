/*
 * Holds the components and flags an image loader reads through the LoaderConfig interface, fixed
 * once built. Builder setters store references and return the same Builder so calls chain. build()
 * hands the Builder to the private constructor, which copies each field once, so setter calls made
 * afterwards do not change an already built config. A component that was never set stays null and
 * debug stays false. ImageManager then falls back to its own default for a null ResponseCreator,
 * StreamCache, ThreadPools or ExecutorService.
 */
package com.bytedance.sdk.component.image.core.impl;

import android.content.Context;

import com.bytedance.sdk.component.image.BitmapCache;
import com.bytedance.sdk.component.image.ByteCache;
import com.bytedance.sdk.component.image.CacheConfig;
import com.bytedance.sdk.component.image.ImageExtra;
import com.bytedance.sdk.component.image.ImageLogger;
import com.bytedance.sdk.component.image.LoaderConfig;
import com.bytedance.sdk.component.image.ResponseCreator;
import com.bytedance.sdk.component.image.StreamCache;
import com.bytedance.sdk.component.image.ThreadPools;

import java.util.concurrent.ExecutorService;

/**
 * 图片加载全局配置类
 * 使用建造者模式创建配置
 *
 * 使用示例：
 * <pre>
 * // 最简配置
 * ImageConfig config = ImageConfig.create(this);
 *
 * // 自定义配置
 * ImageConfig config = new ImageConfig.Builder()
 *     .setDebug(true)
 *     .setMonitor(myMonitor)
 *     .setThreadPool(myThreadPools)
 *     .setDiskCache(myDiskCache)
 *     .build();
 * </pre>
 */
public class ImageConfig implements LoaderConfig{

    private ImageExtra httpClient;
    private ExecutorService executor;
    private ResponseCreator diskCache;
    private StreamCache defaultTask;
    private ThreadPools threadPool;
    private CacheConfig requestOptions;
    private ImageLogger monitor;
    private BitmapCache loader;
    private ByteCache bitmapCache;
    private boolean debug;

    /**
     * Field-by-field copy taken at build time; the Builder and the new config share the same
     * component objects, since only references are assigned.
     */
    private ImageConfig(Builder builder) {
        this.httpClient = builder.httpClient;
        this.executor = builder.executor;
        this.diskCache = builder.diskCache;
        this.loader = builder.loader;
        this.bitmapCache = builder.bitmapCache;
        this.defaultTask = builder.defaultTask;
        this.requestOptions = builder.requestOptions;
        this.threadPool = builder.threadPool;
        this.monitor = builder.monitor;
        this.debug = builder.debug;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public ResponseCreator getResponseCreator() {
        // The value stored by setDiskCache comes back here; ImageManager uses it in place of a
        // DefaultResponseCreator when it is non-null.
        return diskCache;
    }

    @Override
    public StreamCache getStreamCache() {
        // Null unless set on the Builder; when non-null, ImageManager returns this one StreamCache
        // for every cache directory key instead of building a FileStreamCache.
        return defaultTask;
    }

    @Override
    public ThreadPools getThreadPools() {
        // ImageManager reads this on every executor request, so its network and CPU executors take
        // priority over getExecutor and the built-in pools.
        return threadPool;
    }

    @Override
    public CacheConfig getCacheConfig() {
        // Set through setRequestOptions; ImageManager passes it to CacheConfigs.init in its
        // constructor.
        return requestOptions;
    }

    @Override
    public ImageLogger getLogger() {
        return monitor;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    /**
     * 创建最简配置
     * @param context 上下文
     * @return ImageConfig 实例
     */
    public static ImageConfig create(Context context) {
        // Same as new Builder().build() with no setters called: every component is null and debug
        // is false, leaving ImageManager to choose its defaults.
        return new Builder().build();
    }

// ==================== build ====================

    public static class Builder {
        private ImageExtra httpClient;
        private ExecutorService executor;
        private ResponseCreator diskCache;
        private BitmapCache loader;
        private ByteCache bitmapCache;
        private StreamCache defaultTask;
        private ThreadPools threadPool;
        private CacheConfig requestOptions;
        private ImageLogger monitor;
        private boolean debug;

        /**
         * 设置请求选项
         * @param requestOptions 请求选项
         * @return Builder 实例
         */
        public Builder setRequestOptions(CacheConfig requestOptions) {
            this.requestOptions = requestOptions;
            return this;
        }

        /**
         * 设置调试模式
         * @param debug 是否启用调试模式
         * @return Builder 实例
         */
        public Builder setDebug(boolean debug) {
            // Read back through isDebug; BitmapDecoder.decode applies density-based scaling only
            // when this is true.
            this.debug = debug;
            return this;
        }

        /**
         * 设置监控器
         * @param monitor 图片加载日志器
         * @return Builder 实例
         */
        public Builder setMonitor(ImageLogger monitor) {
            this.monitor = monitor;
            return this;
        }

        /**
         * 设置线程池
         * @param threadPool 线程池
         * @return Builder 实例
         */
        public Builder setThreadPool(ThreadPools threadPool) {
            this.threadPool = threadPool;
            return this;
        }

        /**
         * 设置磁盘缓存
         * @param diskCache 磁盘缓存
         * @return Builder 实例
         */
        public Builder setDiskCache(ResponseCreator diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        /**
         * 构建 ImageConfig 实例
         * @return ImageConfig 实例
         */
        public ImageConfig build() {
            // Can be called more than once; each call yields an independent ImageConfig reflecting
            // the setters applied so far.
            return new ImageConfig(this);
        }
    }
}
