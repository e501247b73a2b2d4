/*
 * Wraps an OkHttp chain so that a sorted set of extra interceptors runs inside one upstream
 * interceptor step. The chain object is stateful and reused. Each proceed call advances a shared
 * index and hands this same chain to the next entry's interceptor. Once the index passes the last
 * entry, the request goes upstream. Timeouts, call and connection are delegated unchanged.
 */
package com.weldedor.android.xmediator.core.internal;

import java.io.IOException;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the sorted interceptors in order before handing the request to the upstream chain.
 */
public final class InterceptorChain implements Interceptor.Chain {
    public int index;
    public Request request;
    public final SortedSet interceptors;
    public final Interceptor.Chain upstream;

    public InterceptorChain(Interceptor.Chain upstream, SortedSet interceptors) {
        this.upstream = upstream;
        this.interceptors = interceptors;
        // The index starts at -1 so that the first proceed selects element 0.
        this.index = -1;
        this.request = upstream.request();
    }

    @Override
    public final Call call() {
        return this.upstream.call();
    }

    @Override
    public final int connectTimeoutMillis() {
        return this.upstream.connectTimeoutMillis();
    }

    @Override
    public final Connection connection() {
        return this.upstream.connection();
    }

    @Override
    public final Response proceed(Request request) throws IOException {
        // Each call consumes one position, so with two entries successive calls run entry 0, then
        // entry 1, then upstream; an empty set goes straight upstream.
        int i = this.index + 1;
        this.index = i;
        if (i >= this.interceptors.size()) {
            return this.upstream.proceed(request);
        }
        // elementAt walks the set from its start, so each step costs time linear in its position.
        Interceptor interceptor = ((InterceptorEntry) CollectionsKt.elementAt(this.interceptors, this.index)).interceptor;
        // The request is stored so that request() returns what the current interceptor was handed.
        this.request = request;
        return interceptor.intercept(this);
    }

    @Override
    public final int readTimeoutMillis() {
        return this.upstream.readTimeoutMillis();
    }

    @Override
    public final Request request() {
        return this.request;
    }

    @Override
    public final Interceptor.Chain withConnectTimeout(int i, TimeUnit unit) {
        // Returns the upstream's adjusted chain itself rather than a new wrapper around it.
        return this.upstream.withConnectTimeout(i, unit);
    }

    @Override
    public final Interceptor.Chain withReadTimeout(int i, TimeUnit unit) {
        return this.upstream.withReadTimeout(i, unit);
    }

    @Override
    public final Interceptor.Chain withWriteTimeout(int i, TimeUnit unit) {
        return this.upstream.withWriteTimeout(i, unit);
    }

    @Override
    public final int writeTimeoutMillis() {
        return this.upstream.writeTimeoutMillis();
    }
}
