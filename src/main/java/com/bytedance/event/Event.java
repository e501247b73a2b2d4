/*
 * Base type for a queued event with an id, creation time, priority and upload retry count. Its
 * payload is either given directly or produced lazily by a supplier on first read, and subclasses
 * supply the type code and the byte encoding.
 */
package com.bytedance.event;

import com.bytedance.event.debug.Debug2;

public abstract class Event<D> {

    private final long createTime;
    private final String id;

    private D data;
    private DataSupplier<D> supplier;

    private int priority;
    private int uploadRetryCount;

    /**
     * The payload stays null here, and getData fills it from the supplier on first access.
     */
    public Event(String id, DataSupplier<D> supplier) {
        this.id = id;
        this.supplier = supplier;
        this.createTime = System.currentTimeMillis();
    }

    public Event(String id, D data) {
        this.id = id;
        this.data = data;
        this.createTime = System.currentTimeMillis();
    }

    public abstract int getType();

    public long getCreateTime() {
        return createTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * A non-null supplier result is cached, so the supplier runs once. A null result leaves data
     * null, so the next call asks the supplier again.
     */
    public D getData() {
        if (data == null && supplier != null) {
            data = supplier.get();
        }

        return data;
    }

    public abstract byte[] toBytes();

    public int getUploadRetryCount() {
        return uploadRetryCount;
    }

    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    @Override
    public String toString() {
        // Detailed text is built only while the global debug flag is on; otherwise Object's
        // default identity string is returned.
        if (Debug2.enabled) {
            return "AppEvent{"
                    + ", createTime=" + createTime
                    + ", id=" + id
                    + ", uploadRetryCount=" + uploadRetryCount
                    + "}";
        }

        return super.toString();
    }

    public String getId() {
        return this.id;
    }

    public interface DataSupplier<T> {
        T get();
    }
}
