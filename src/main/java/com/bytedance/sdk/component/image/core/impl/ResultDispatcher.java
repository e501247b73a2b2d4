/*
 * Delivers one load outcome to callbacks. When the manager's pending map holds a list for the
 * request's key, every request in that list receives the result, and then the list is cleared and
 * its key removed; otherwise only the request's own callback is called. The listener, when
 * present, is told before and after delivery with a "success" or "failed" tag. T is the payload
 * type carried by ImageResponse.
 */
package com.bytedance.sdk.component.image.core.impl;

import com.bytedance.sdk.component.image.ImageCallback;
import com.bytedance.sdk.component.image.ImageListener;
import com.bytedance.sdk.component.image.ImageResponse;
import com.bytedance.sdk.openadsdk.monitor.ErrorReporter;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 图片结果分发器
 * 将结果分发给当前请求，或分发给等待相同 key 的所有请求
 */
public class ResultDispatcher<T> {

  private ImageRequest request;
  private ImageListener listener;

  public ResultDispatcher(ImageRequest request, ImageListener listener) {
    this.request = request;
    this.listener = listener;
  }

  /**
   * 成功回调
   */
  public void onSuccess(ImageResponse<T> response) {
    try {
      if (listener != null) listener.addListener("success", request);
      String key = request.getKey();
      Map<String, List<ImageRequest>> map = request.getManager().getPendingRequests();
      // With a non-null list, the current request's own callback is reached only if the request
      // itself is in that list.
      List<ImageRequest> list = map.get(key);
      if (list == null) {
        // 没有相同请求等待，只处理当前请求
        ImageCallback callback = request.getCallback();
        if (callback != null) {
          Objects.toString(callback);
          request.isLogEnabled();
          callback.onResponse(response);
        }
      } else {
        // 有相同请求等待，批量分发
        synchronized (list) {
          // Iteration and clearing happen while holding the list's monitor, and the key is removed
          // only after every waiting callback has run.
          int size = list.size();
          for (ImageRequest req : list) {
            ImageCallback callback = req.getCallback();
            if (callback != null) {
              try {
                Objects.toString(callback);
                req.isLogEnabled();
                callback.onResponse(response);
              } catch (Throwable t) {
                ErrorReporter.report(t,
                        "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE4UcoS9eoD2UDbtlws5D2UmJA64pVw==", "a88KpwavfMuUadZRgBOhK1A=",
                        "VOAegAC/bNST", 57);
              }
            }
          }
          // Once delivered, the waiting list is emptied and its key dropped, so a later result for
          // this key goes only to that request's own callback unless a new list is registered.
          list.clear();
          map.remove(key);
        }
      }
      // Reached only when delivery finished without an uncaught Throwable, because the outer catch
      // skips it.
      if (listener != null) listener.removeListener("success", request);
    } catch (Throwable e) {
      // Any other Throwable is caught here; a Throwable thrown by a waiting callback is caught per
      // request, so the remaining callbacks in the list still run and the key is removed.
      ErrorReporter.report(e,
              "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE4UcoS9eoD2UDbtlws5D2UmJA64pVw==", "a88KpwavfMuUadZRgBOhK1A=",
              "VOAegAC/bNST", 57);
    }
  }

  /**
   * 失败回调
   */
  public void onFailure(int code, String msg, Throwable e) {
    try {
      // Same structure as onSuccess, but it calls onError with the code, message and cause.
      if (listener != null)listener.addListener("failed", request);
      String key = request.getKey();
      Map<String, List<ImageRequest>> map = request.getManager().getPendingRequests();
      List<ImageRequest> list = map.get(key);
      if (list == null) {
        ImageCallback callback = request.getCallback();
        if (callback != null) {
          callback.onError(code, msg, e);
        }
      } else {
        synchronized (list) {
          // There is no per-callback catch here: a Throwable from any callback leaves the loop and
          // is reported by the outer catch.
          for (ImageRequest req : list) {
            ImageCallback callback = req.getCallback();
            if (callback != null) {
              Objects.toString(callback);
              callback.onError(code, msg, e);
            }
          }
          list.clear();
          map.remove(key);
        }
      }
      if (listener != null) listener.removeListener("failed", request);
    } catch (Throwable ign) {
      ErrorReporter.report(ign,
              "WOEg2wGlfcKES9leiV+zLFCgLpoOrGbJhUTDE4UcoS9eoD2UDbtlws5D2UmJA64pVw==", "a88KpwavfMuUadZRgBOhK1A=",
              "VOALlAqwbMM=", 94);
    }
  }
}
