/*
 * Builds a Google AdRequest from a GoogleLoadParams and hands it to a callback as an Either
 * success or error. buildRequest fills the requestBuilder field with the request agent, an AdMob
 * network-extras bundle and custom targeting, then decides how the ad string is set. When
 * adStringUrl is present, loadAdString asks the AdStringFetcher for the string and builds the
 * request only after the fetch result arrives. Otherwise the request is built and delivered at
 * once. Keeping the builder in a field lets the fetch callback finish the builder that
 * buildRequest filled.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import android.content.Context;
import android.os.Bundle;

import com.drabenex.xmediator.core.api.entities.HttpError;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AdRequestFactory {

    public final AdStringFetcher fetcher;
    public final GoogleLoadParams config;
    public final WeakReference <Context> contextRef;
    /**
     * One builder per factory: each buildRequest call adds onto this same instance, and
     * loadAdString's callback builds from it.
     */
    public final AdRequest.Builder requestBuilder = new AdRequest.Builder();

    public AdRequestFactory(final AdStringFetcher fetcher, final GoogleLoadParams config, final WeakReference <Context> contextRef) {
        this.fetcher = fetcher;
        this.config = config;
        this.contextRef = contextRef;
    }

    public final void buildRequest(Function1 function1) {

        requestBuilder.setRequestAgent(config.mediationName);

        Bundle bundle = new Bundle();
        // BundleHelper writes extras derived from config.consent and the context first; the keys
        // added below go into the same bundle.
        BundleHelper.putExtras(bundle, config.consent, contextRef);

        final String auctionId = config.auctionId;
        if (auctionId != null) {
            bundle.putString("placement_req_id", auctionId);
        }

        if (config.customKeyVals != null) {
            // Custom key-values travel as a nested bundle under their own key, with every value
            // stored as a string.
            Bundle customKeyVals = new Bundle();
            for (Map.Entry <String, String> entry : config.customKeyVals.entrySet()) {
                customKeyVals.putString(entry.getKey(), entry.getValue());
            }
            bundle.putBundle("admob_custom_keyvals", customKeyVals);
        }
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);

        final Map <String, Object> reqProps = config.userCustomProperties;
        if (reqProps != null) {
            // A Set keeps only its String elements, a String is sent as it is, and any other value
            // is sent through toString only when useAllCustomProperties is true. Example:
            // {"tier":"gold", "levels":{"1", 2}, "age":30} adds tier=gold and levels=["1"], and
            // adds age="30" only when that flag is on.
            for (Map.Entry <String, Object> entry : reqProps.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Set) {
                    // Only the string elements of a set are sent; an empty result adds no targeting.
                    Iterable iterable = (Set) value;
                    List <String> destination = new ArrayList <>();

                    for (Iterator iterator = iterable.iterator(); iterator.hasNext(); ) {
                        Object next = iterator.next();
                        String item = (String) (next instanceof String ? next : null);
                        if (item != null) {
                            destination.add(item);
                        }
                    }
                    final List <String> allowedReqProps = destination.isEmpty()
                            ? null
                            : destination;

                    if (allowedReqProps != null) {
                        requestBuilder.addCustomTargeting(key, allowedReqProps);
                    }
                } else {
                    if (value instanceof String) {
                        requestBuilder.addCustomTargeting(key, (String) value);
                    } else if (config.useAllCustomProperties) {
                        requestBuilder.addCustomTargeting(key, value.toString());
                    }
                }
            }
        }

        // adStringUrl takes precedence over adString when both are set; with neither, the request
        // goes out without an ad string. In the last two branches the callback runs before
        // buildRequest returns.
        if (config.adStringUrl != null) {
            loadAdString(config.adStringUrl, function1);
        } else if (config.adString != null) {
            requestBuilder.setAdString(config.adString);
            function1.invoke(EitherKt.success(requestBuilder.build()));
        } else {
            function1.invoke(EitherKt.success(requestBuilder.build()));
        }
    }

    /**
     * On success the fetched string becomes the builder's ad string and the built request is
     * delivered. On failure the caller gets AdapterLoadError.RequestFailed with the fixed code
     * 100101 and the HttpError's message instead of the raw fetch error.
     */
    public final void loadAdString(String url, Function1 adRequestHandler) {
        fetcher.fetchAdString(url, (Function1 <Either, Unit>) result -> {
            if (result instanceof Either.Error) {
                adRequestHandler.invoke(EitherKt.error(
                        new AdapterLoadError.RequestFailed(100101,
                                ((HttpError) ((Either.Error) result).getError()).getMessage(), null)));
            } else if (result instanceof Either.Success) {
                final String accessToken = (String) ((Either.Success) result).getValue();
                requestBuilder.setAdString(accessToken);
                adRequestHandler.invoke(EitherKt.success(requestBuilder.build()));
            } else {
                throw new NoWhenBranchMatchedException();
            }
            return Unit.INSTANCE;
        });
    }
}
