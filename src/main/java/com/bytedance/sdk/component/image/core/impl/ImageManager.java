/*
 * Owns the shared resources an image request needs and creates them on demand from a LoaderConfig.
 * Caches and executors come from the config when it supplies them and otherwise from built-in
 * defaults. The two memory caches are built once with double-checked locking, while stream caches
 * are kept per cache directory. pendingRequests maps a request key to the requests waiting on it,
 * and ResultDispatcher drains and removes that entry when a result arrives. toRequestParams turns
 * a request's size, scale type and bitmap config into the BitmapDecoder that decodes its bytes.
 */
package com.bytedance.sdk.component.image.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bytedance.sdk.component.image.BitmapCache;
import com.bytedance.sdk.component.image.ByteCache;
import com.bytedance.sdk.component.image.CacheConfig;
import com.bytedance.sdk.component.image.ImageLogger;
import com.bytedance.sdk.component.image.LoaderConfig;
import com.bytedance.sdk.component.image.ResponseCreator;
import com.bytedance.sdk.component.image.StreamCache;
import com.bytedance.sdk.component.image.ThreadPools;
import com.bytedance.sdk.component.image.core.executor.ImageExecutors;
import com.bytedance.sdk.component.image.core.loader.cache.CacheConfigs;
import com.bytedance.sdk.component.image.core.loader.cache.disk.FileStreamCache;
import com.bytedance.sdk.component.image.core.loader.cache.memory.BitmapCacheWrapper;
import com.bytedance.sdk.component.image.core.loader.cache.memory.BitmapLruCache;
import com.bytedance.sdk.component.image.core.loader.cache.memory.ByteLruCache;
import com.bytedance.sdk.component.image.core.loader.decode.BitmapDecoder;
import com.bytedance.sdk.component.image.impl.DefaultResponseCreator;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * 图片请求管理器，管理任务调度和资源池
 */
public class ImageManager {

  private Context context;                              // Context
  private final LoaderConfig config;                   // 配置
  /**
   * Shared with ResultDispatcher, which delivers one result to every request in a key's list, then
   * clears the list and removes the key.
   */
  private Map<String, List<ImageRequest>> pendingRequests = new ConcurrentHashMap<>();  // 待处理队列
  /**
   * Keyed by the cache directory's string form, so two CacheConfigs naming the same directory
   * share one StreamCache.
   */
  private Map<String, StreamCache> tasksByKey = new ConcurrentHashMap<>();  // 任务管理器
  private ResponseCreator diskCache;                   // 磁盘缓存（懒加载）
  private ExecutorService workExecutor;                 // 工作线程池（懒加载）
  private ExecutorService ioExecutor;               // IO 线程池（懒加载）
  /**
   * volatile so the double-checked creation in getBitmapCacheFor publishes a fully constructed
   * cache to other threads; the same holds for loader in getLoader.
   */
  private volatile ByteCache bitmapCache;           // 内存缓存（懒加载）
  private volatile BitmapCache loader;             // 缓存加载器（懒加载）

  public ImageManager(Context context, LoaderConfig config) {
    // Every getter below dereferences config, so it is passed through Preconditions.requireNonNull
    // before being stored.
    this.config = Preconditions.requireNonNull(config);
    this.context = context;
    // 初始化缓存配置
    CacheConfigs.init(
      context, config.getCacheConfig());

  }

  // ==================== Context ====================

  /**
   * 获取 Context
   * @return Context 实例
   */
  public Context getContext() {
    return context;
  }

  /**
   * 获取 Debug 模式状态
   * @return 是否为 Debug 模式
   */
  public boolean isEnabled() {
    return config.isDebug();
  }


  /**
   * 获取内存缓存
   */
  public ByteCache getBitmapCache() {
    // Returns null until getBitmapCacheFor has run once; this getter never creates the cache.
    return bitmapCache;
  }

  public Collection<StreamCache> getAllTasks() {
    return tasksByKey.values();
  }

  /**
   * Only the first call's options matter: once loader is set, later calls return the same wrapper
   * and ignore their argument. A null argument on that first call uses CacheConfigs.getDefault().
   * The lock is the BitmapCacheWrapper class object, so creation is serialised across every
   * ImageManager in the process, though each instance keeps its own loader field.
   */
  public BitmapCache getLoader(CacheConfig options) {
    // 使用 CacheConfig 或默认配置
    if (loader == null) {
      synchronized (BitmapCacheWrapper.class) {
        if (loader == null) {
          if (options == null) {
            options = CacheConfigs.getDefault();
          }
          BitmapLruCache realLoader = new BitmapLruCache(
                  options.getMaxConcurrency(),
                  options.getBitmapCacheSize()
          );
          loader = new BitmapCacheWrapper(realLoader);
        }
      }
    }
    return loader;
  }

  /**
   * 获取或创建内存缓存
   * @param options 配置项（可指定大小），null 则使用默认配置
   */
  public ByteCache getBitmapCacheFor(CacheConfig options) {
    // 使用 CacheConfig 或默认配置
    if (bitmapCache == null) {
      // Same first-call-wins rule as getLoader, but sized by getMemoryCacheSize instead of
      // getBitmapCacheSize and locked on the ByteLruCache class.
      synchronized (ByteLruCache.class) {
        if (bitmapCache == null) {
          if (options == null) {
            options = CacheConfigs.getDefault();
          }
          bitmapCache = new ByteLruCache(
                  options.getMaxConcurrency(),
                  options.getMemoryCacheSize()
          );
        }
      }
    }
    return bitmapCache;
  }

  /**
   * 获取或创建任务器
   * @param options 配置项（用于指定缓存目录或复用已有任务器）
   */
  public StreamCache getOrCreateTask(CacheConfig options) {
    // Null falls back to the default config before the key is derived, so a null argument and the
    // default directory map to the same entry.
    if (options == null) {
      options = CacheConfigs.getDefault();
    }
    String key = options.getCacheDir().toString();
    StreamCache existing = tasksByKey.get(key);
    if (existing == null) {
      // Created only on a miss and stored so later lookups for this directory reuse it.
      existing = createTask(options);
      tasksByKey.put(key, existing);
    }
    return existing;
  }

  /**
   * 根据文件路径获取任务器
   * @param absolutePath 文件路径
   */
  public StreamCache loadFile(String absolutePath) {
    // Builds a CacheConfig for the given path via CacheConfigs.fromFile and reuses any StreamCache
    // already registered for the resulting directory.
    return getOrCreateTask(CacheConfigs.fromFile(new File(absolutePath)));
  }

  /**
   * 创建任务
   */
  private StreamCache createTask(CacheConfig options) {
    StreamCache streamCache = config.getStreamCache();
    // A config-supplied StreamCache wins, and that same instance is then stored under every
    // directory key; otherwise each directory gets its own FileStreamCache using the CacheConfig's
    // TTL.
    if (streamCache != null) {
      return streamCache;
    }
    return new FileStreamCache(
            options.getCacheDir(),
            options.getCacheTtl()
    );
  }

  /**
   * 获取默认磁盘缓存
   */
  public ResponseCreator getDiskCache() {
    // Created on the first call and reused afterwards.
    if (diskCache == null) {
      diskCache = createDiskCache();
    }
    return diskCache;
  }

  /**
   * 创建默认磁盘缓存
   */
  private ResponseCreator createDiskCache() {
    ResponseCreator configCache = config.getResponseCreator();
    if (configCache != null) {
      return configCache;
    }
    return new DefaultResponseCreator();
  }

  /**
   * 获取工作线程池
   * 优先级：ThreadPools > Executor > 默认线程池
   */
  public ExecutorService getWorkExecutor() {
    // ThreadPools is re-read on every call, so its network executor is returned whenever present,
    // and workExecutor is never created in that case.
    ThreadPools threadPools = config.getThreadPools();
    if (threadPools != null) {
      ExecutorService netExecutor = threadPools.getNetworkExecutor();
      if (netExecutor != null) {
        return netExecutor;
      }
    }
    // Fallback order inside createDefaultExecutor: the config's own ExecutorService, then
    // ImageExecutors.create().
    if (workExecutor == null) {
      workExecutor = createDefaultExecutor();
    }
    return workExecutor;
  }

  /**
   * 获取图片加载日志器
   * @return ImageLogger 实例，若未配置则返回 null
   */
  public ImageLogger getMonitor() {
    if (config != null) {
      return config.getLogger();
    }
    return null;
  }

  /**
   * 获取 IO 线程池
   * 优先级：ThreadPools > 默认线程池
   */
  public ExecutorService getIoExecutor() {
    // Mirrors getWorkExecutor but takes the CPU executor from ThreadPools, and its fallback skips
    // config.getExecutor and goes straight to ImageExecutors.create().
    ThreadPools threadPools = config.getThreadPools();
    if (threadPools != null) {
      ExecutorService cpuExecutor = threadPools.getCpuExecutor();
      if (cpuExecutor != null) {
        return cpuExecutor;
      }
    }
    if (ioExecutor == null) {
      ioExecutor = ImageExecutors.create();
    }
    return ioExecutor;
  }

  /**
   * 创建默认线程池
   */
  private ExecutorService createDefaultExecutor() {
    ExecutorService configExecutor = config.getExecutor();
    if (configExecutor != null) {
      return configExecutor;
    }
    return ImageExecutors.create();
  }

  /**
   * 获取待处理请求
   * @return 待处理请求值
   */
  public Map<String, List<ImageRequest>> getPendingRequests() {
    return pendingRequests;
  }

  public BitmapDecoder toRequestParams(ImageRequest request) {
    ImageView.ScaleType requestScaleType = request.getScaleType();
    // A missing scale type and bitmap config fall back to CENTER_INSIDE and ARGB_4444 from
    // BitmapDecoder.
    ImageView.ScaleType scaleType = requestScaleType == null ? BitmapDecoder.DEFAULT_SCALE_TYPE: requestScaleType;
    Bitmap.Config requestConfig = request.getBitmapConfig();
    Bitmap.Config config = requestConfig == null ? BitmapDecoder.DEFAULT_CONFIG : requestConfig;
    // Width and height pass through unchanged here. The BitmapDecoder constructor scales them down
    // when a side exceeds 1280, for example 2560x1440 becomes 1280x720, while maxWidth and
    // maxHeight are kept as given.
    BitmapDecoder requestParams = new BitmapDecoder(request.getWidth(), request.getHeight(), scaleType, config, request.getMaxWidth(), request.getMaxHeight());
    return requestParams;
  }
}
