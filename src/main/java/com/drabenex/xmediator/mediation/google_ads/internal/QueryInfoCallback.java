/*
 * Turns Google query-info generation into a result for a suspended server-bidder call. A non-blank
 * query becomes a ServerBidderAdapterResponse, and anything else becomes an error.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.domain.core.EitherKt;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse;
import com.drabenex.xmediator.core.utils.SafeContinuation;
import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

public final class QueryInfoCallback extends QueryInfoGenerationCallback {

    public final SafeContinuation continuation;

    public QueryInfoCallback(Strings strings, SafeContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        // A blank query counts as invalid configuration: a query of only spaces resumes with
        // InvalidConfiguration instead of a response.
        if (StringsKt.isBlank(queryInfo.getQuery())) {
            this.continuation.resume(
                    EitherKt.error(AdapterLoadError.InvalidConfiguration.INSTANCE));
            return;
        }
        // The query is sent as buyer_uid, with is_hybrid_mode always set to true.
        final Map<String, Object> data = MapsKt.mapOf(
                TuplesKt.to("buyer_uid", queryInfo.getQuery()),
                TuplesKt.to("is_hybrid_mode", Boolean.TRUE));
        this.continuation.resume(EitherKt.success(new ServerBidderAdapterResponse(data)));
    }

    @Override
    public void onFailure(String error) {
        // Generation failures use the fixed code 100, with Google's error text as the message.
        this.continuation.resume(
                EitherKt.error(new AdapterLoadError.RequestFailed(100, error, null, 4, null))
        );
    }
}
