/*
 * Holds one lazily created Retrofit client for the ad server.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import kotlin.Lazy;
import kotlin.LazyKt;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public abstract class AdServerClient {
    /**
     * Kotlin's default lazy is synchronized, so createRetrofit runs once, on first access. Calling
     * createRetrofit directly builds a separate instance with its own OkHttpClient.
     */
    public static final Lazy retrofit = LazyKt.lazy(AdServerClient::createRetrofit);

    public static Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl("https://adserver.example/")
                .client(new OkHttpClient())
                .build();
    }
}
