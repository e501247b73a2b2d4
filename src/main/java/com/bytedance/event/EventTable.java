/*
 * Describes one storage table for an event type. Subclasses give its name, id source, batch size,
 * age, priority and retry limits, how to rebuild an event from stored fields and how to query
 * events, while the table's SQL layout is fixed here.
 */
package com.bytedance.event;

import java.util.ArrayList;

public abstract class EventTable<T extends Event<?>> {

    public abstract String getTableName();

    public abstract EventCenter.IdGenerator getIdGenerator();

    public abstract int getBatchSize();

    public abstract long getLastUpdateTime();

    public abstract long getMaxAge();

    public abstract int getPriority();

    public abstract int getMaxRetryCount();

    public abstract boolean isRealtime();

    public abstract long getTotalSize();

    /**
     * 创建一个Event
     */
    public abstract T createEvent(
            String id,
            byte[] data,
            int type,
            int priority);

    public abstract void queryEvents(ArrayList<T> out, EventCenter.QueryCallback<T> cb);

    /**
     * data_id is UNIQUE, so two rows cannot share an event id. IF NOT EXISTS makes the statement
     * harmless to run again on an existing table.
     */
    public final String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + this.getTableName()
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "data_id TEXT UNIQUE, "
                + "data BLOB, "
                + "priority INTEGER DEFAULT 0, "
                + "upload_retry_count INTEGER DEFAULT 0, "
                + "create_time INTEGER);";
    }
}
