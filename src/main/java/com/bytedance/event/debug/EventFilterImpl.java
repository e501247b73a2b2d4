/*
 * Accepts an event only when the config is present, enabled and valid and its table map has the
 * event's exact runtime class as a key.
 */
package com.bytedance.event.debug;

import android.content.Context;

import com.bytedance.event.Event;
import com.bytedance.event.EventCenter;
import com.bytedance.event.EventFilter;

/**
 * The filter EventCenter.create builds: an event passes while the config is enabled and valid and
 * has a table for the event's class.
 */
public class EventFilterImpl implements EventFilter {

    private final Context context;
    private final EventCenter.Config config;

    public EventFilterImpl(Context context, EventCenter.Config config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public boolean accept(Event event) {
        // The checks short-circuit left to right, so a null event or config returns false before
        // any config method runs; a subclass of a listed class does not match.
        return event != null
                && config != null
                && config.isEnabled()
                && config.isValid()
                && config.getTables().containsKey(event.getClass());
    }
}
