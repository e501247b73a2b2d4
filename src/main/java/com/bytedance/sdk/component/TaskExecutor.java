/*
 * Abstraction for submitting a Runnable; implementations decide how it runs.
 */
package com.bytedance.sdk.component;

public interface TaskExecutor {

    void execute(Runnable command);

}
