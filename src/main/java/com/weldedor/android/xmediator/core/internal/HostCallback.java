/*
 * Host request listener that answers getCurrentHost from its HostSwitcher; the failure and
 * response callbacks only null-check their arguments and change no state.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Response;

public final class HostCallback implements HostRequestListener {
    public final CodeStoreHolder host;

    public HostCallback(HostSwitcher hostSwitcher) {
        hostSwitcher.getClass();
        this.host = hostSwitcher;
    }

    @Override
    public final void onFailure(IOException iOException, HttpUrl httpUrl) {
        httpUrl.getClass();
    }

    @Override
    public final void onResponse(Response response, HttpUrl httpUrl) {
        response.getClass();
        httpUrl.getClass();
    }

    @Override
    public final String getCurrentHost() {
        // The field is typed CodeStoreHolder, but the constructor stores only a HostSwitcher, so
        // this cast holds.
        return ((HostSwitcher) this.host).getCurrentHost();
    }
}
