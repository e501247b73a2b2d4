/*
 * Immutable record of one error report. It holds an id, a type, a timestamp, the source component,
 * the message, thread details and a stack trace, along with the active toggles, the A/B tests and
 * a fallback strategy name.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.List;
import java.util.Set;

public final class ErrorReport2 {
    public final List abTests;
    public final String component;
    public final String fallbackStrategy;
    public final String id;
    public final String message;
    public final String threadName;
    public final String stacktrace;
    /**
     * A raw long as passed in; no unit or clock is enforced here.
     */
    public final long timestamp;
    public final Set toggles;
    public final String type;
    public final Integer threadCount;

    /**
     * Only id is null-checked, so every other field, including the boxed threadCount, may be null.
     */
    public ErrorReport2(String id, String type, long timestamp, String component, String message, Integer threadCount, String stacktrace, Set toggles, List abTests, String fallbackStrategy, String threadName) {
        id.getClass();
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.component = component;
        this.message = message;
        this.threadCount = threadCount;
        this.stacktrace = stacktrace;
        this.toggles = toggles;
        this.abTests = abTests;
        this.fallbackStrategy = fallbackStrategy;
        this.threadName = threadName;
    }

    @Override
    public final String toString() {
        // The text is labelled ErrorReport and includes the full stack trace, so it can be long.
        return "ErrorReport(id=" + this.id + ", type=" + this.type + ", timestamp=" + this.timestamp + ", component=" + this.component + ", message=" + this.message + ", threadCount=" + this.threadCount + ", stacktrace=" + this.stacktrace + ", toggles=" + this.toggles + ", abTests=" + this.abTests + ", fallbackStrategy=" + this.fallbackStrategy + ", threadName=" + this.threadName + ")";
    }
}
