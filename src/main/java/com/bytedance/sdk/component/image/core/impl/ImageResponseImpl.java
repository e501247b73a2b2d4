/*
 * Holds one image response. Request fields are copied in by either copy method, and setData moves
 * the current data into previousData before replacing it.
 */
package com.bytedance.sdk.component.image.core.impl;

import com.bytedance.sdk.component.image.ImageResponse;
import com.bytedance.sdk.component.image.ImageTag;

import java.util.Map;

public class ImageResponseImpl<T> implements ImageResponse {
    private T previousData;
    private T data;
    private String url;
    private String key;
    private int width;
    private int height;
    private boolean cacheable;
    private Map<String, String> headers;
    private boolean complete;
    private ImageTag tag;
    /**
     * Copied from the request by copyFrom and returned unchanged by getRetries.
     */
    private int retries;

    /**
     * Overwrites data directly without touching previousData, and returns this so calls can chain.
     */
    public ImageResponseImpl copyFrom(ImageRequest request, final T data) {
        this.data = data;
        this.url = request.getUrl();
        this.key = request.getKey();
        this.width = request.getWidth();
        this.height = request.getHeight();
        this.cacheable = request.isCacheable();
        this.tag = request.getTag();
        this.retries = request.getRetries();
        return this;
    }

    /**
     * Headers stay null and complete stays false unless this method is used, and it sets them
     * before delegating to copyFrom.
     */
    public ImageResponseImpl copyFromWithHeaders(ImageRequest request, final T data, Map<String, String> headers, boolean complete) {
        this.headers = headers;
        this.complete = complete;
        this.copyFrom(request, data);
        return this;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public T getData() {
        return this.data;
    }

    @Override
    public T getPreviousData() {
        return this.previousData;
    }

    /**
     * For example, setData(a) then setData(b) leaves previous data a and data b, so the value held
     * before a is gone.
     */
    @Override
    public void setData(Object data) {
        // the replaced value stays available as previous data
        this.previousData = this.data;
        this.data = (T) data;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isComplete() {
        return this.complete;
    }

    @Override
    public boolean isCacheable() {
        return this.cacheable;
    }

    @Override
    public int getRetries() {
        return this.retries;
    }
}
