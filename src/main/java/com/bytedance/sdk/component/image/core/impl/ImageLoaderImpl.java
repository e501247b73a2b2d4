/*
 * Wraps a single engine, built by a static factory from a context and a configuration, and routes
 * loader calls through it. Requests go to a builder bound to that engine. Stream reads and cache
 * checks resolve a cache key and then query the engine's caches, yielding null or false on any
 * miss.
 */
package com.bytedance.sdk.component.image.core.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.component.image.ByteCache;
import com.bytedance.sdk.component.image.ImageLoader;
import com.bytedance.sdk.component.image.ImageRequestBuilder;
import com.bytedance.sdk.component.image.LoaderConfig;
import com.bytedance.sdk.component.image.StreamCache;
import com.bytedance.sdk.component.utils.CacheKeyUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;

public class ImageLoaderImpl implements ImageLoader {

    /**
     * Volatile so the engine set in init is seen by threads calling the lookups.
     */
    private volatile ImageManager engine;

    private ImageLoaderImpl() {

    }

    /**
     * The private constructor makes this the only way in, and a null configuration falls back to a
     * default built from the context.
     */
    public static ImageLoader create(Context context, LoaderConfig loaderConfig) {
        ImageLoaderImpl loader = new ImageLoaderImpl();
        loader.init(context, loaderConfig);
        return loader;
    }

    private void init(Context context, LoaderConfig loaderConfig) {
        if (this.engine != null) {
            Log.w("ImageLoader", "already init!");
        }

        if (loaderConfig == null) {
            loaderConfig = ImageConfig.create(context);
        }
        this.engine = new ImageManager(context, loaderConfig);
    }

    @Override
    public ImageRequestBuilder load(String key) {
        return new ImageRequest.ImageRequestBuilderImpl(this.engine).url(key);
    }


    /**
     * Tries the engine's byte cache first, then each stream cache in iteration order, and returns
     * the first hit. It returns null when the engine is missing or nothing matches.
     */
    @Override
    public InputStream getStream(String key, String md5) {
        ByteCache byteCache;
        InputStream result;
        if (this.engine != null) {
            // A non-empty md5 is used as given. For example, md5 null with key "" returns null,
            // while a non-empty key is turned into the lookup key.
            if (TextUtils.isEmpty(md5)) {
                if (TextUtils.isEmpty(key)) {
                    return null;
                }
                md5 = CacheKeyUtils.generateKey(key);
            }
            byteCache = this.engine.getBitmapCache();
            if (byteCache != null) {
                byte[] bytes = byteCache.get(md5);
                if (bytes != null) {
                    return new ByteArrayInputStream(bytes);
                }
            }
            Collection<StreamCache> streamCaches = this.engine.getAllTasks();
            if (streamCaches != null) {
                for (StreamCache item : streamCaches) {
                    result = item.readStream(md5);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean isCached(String key, String md5, String zipDirPath) {
        if (this.engine != null) {
            // The directory is checked first, so an empty path returns false even when the key is
            // valid.
            if (TextUtils.isEmpty(zipDirPath)) {
                return false;
            }
            if (TextUtils.isEmpty(md5)) {
                if (TextUtils.isEmpty(key)) {
                    return false;
                }
                md5 = CacheKeyUtils.generateKey(key);
            }
            StreamCache streamCache = this.engine.loadFile(zipDirPath);
            if (streamCache != null) {
                return streamCache.containsKey(md5);
            }
        }
        return false;
    }
}
