/*
 * Contract for surfacing a message to the user, writing a log line, and reporting a typed, keyed
 * event.
 */
package com.bytedance.sdk.openadsdk.core.mt.callback;

public interface EventLogger {
    void notifyMessage(String text);

    void log(String msg);

    void reportEvent(int type, String key, String msg);
}
