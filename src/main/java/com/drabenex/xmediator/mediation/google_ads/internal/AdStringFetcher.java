/*
 * Fetches an ad string over HTTP and reports it to a callback as an Either, logging each step
 * under this fetcher's name. The constructor creates a BidUrlService from the Retrofit instance
 * held by AdServerClient and wraps it in an AdStringRepository. fetchAdString enqueues
 * service.fetch(url) with an AdStringCallback, which feeds the onAdString lambda; that lambda logs
 * the outcome and forwards it to onResult unchanged.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.api.entities.HttpError;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import retrofit2.Retrofit;

public final class AdStringFetcher {
    public final String name;
    public final AdStringRepository repository;

    public AdStringFetcher(final String name) {
        BidUrlService service = ((Retrofit) AdServerClient.retrofit.getValue()).create(BidUrlService.class);
        AdStringRepository repository = new AdStringRepository(service);
        this.name = name;
        this.repository = repository;
    }

    public final void fetchAdString(String url, Function1 onResult) {
        XMediatorLogger.INSTANCE.info_brL6HTI(LogTags.tag, () -> name + " get adString with url " + url);
        Function1 <Either, Unit> onAdString = result -> {
            if (result instanceof Either.Error) {
                XMediatorLogger.INSTANCE.warning_brL6HTI(LogTags.tag, () -> name + " get adString with url " + url + " fail with error " + ((HttpError) ((Either.Error) result).getError()).getMessage());
                onResult.invoke(EitherKt.error(((Either.Error) result).getError()));
            } else if (result instanceof Either.Success) {
                final String adString = (String) ((Either.Success) result).getValue();
                // Only the first 100 characters go to the debug log; the full string is passed on.
                XMediatorLogger.INSTANCE.debug_brL6HTI(LogTags.tag, () -> name + " success retrieving adString " + StringsKt.take(adString, 100));
                onResult.invoke(EitherKt.success(adString));
            } else {
                throw new NoWhenBranchMatchedException();
            }
            return Unit.INSTANCE;
        };
        // Retrofit's enqueue runs the call asynchronously, so fetchAdString returns before
        // onResult fires.
        repository.service.fetch(url).enqueue(new AdStringCallback(repository, onAdString));
    }
}
