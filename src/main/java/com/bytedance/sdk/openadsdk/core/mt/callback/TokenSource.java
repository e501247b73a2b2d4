/*
 * Supplies a token on demand, with a separate call to refresh it.
 */
package com.bytedance.sdk.openadsdk.core.mt.callback;

public interface TokenSource {
    void refresh();

    String getToken();
}
