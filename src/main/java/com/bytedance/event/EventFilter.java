/*
 * Single-method predicate deciding whether an event is accepted.
 */
package com.bytedance.event;

public interface EventFilter {

    /**
     * 过滤事件
     */
    boolean accept(Event event);
}
