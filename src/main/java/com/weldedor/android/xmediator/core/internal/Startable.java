/*
 * Contract for a component that can be started and stopped.
 */
package com.weldedor.android.xmediator.core.internal;

public interface Startable {

    void start();


    void stop();
}
