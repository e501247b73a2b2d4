/*
 * Turns cached waterfall entries into small report maps. Entries from the cache's storage are put
 * into buckets by session counter. Each bucket becomes a map whose "first" and, when present,
 * "last" keys hold the network and ecpm.
 */
package com.weldedor.android.xmediator.core.internal

/** Groups stored entries by session counter and summarizes the first and last network and CPM of each group, at most three groups. */
internal class NetworkCpmSummaryLambda (
    private val repository: HistogramCache,
    private val key: String,
) {
    /**
     * groupBy keeps keys in first-seen order and keeps items in storage order. For example,
     * counters [1,1,2] give [{first,last},{first}].
     */
    suspend operator fun invoke(): List<Map<String, Map<String, Any?>>> = repository.storage
        .updateTotals(key, repository.remainingMillis.get(), 3)
        .groupBy(WaterfallNetwork::sessionCounter)
        .values
        .map { networkChain ->
            if (networkChain.size > 1) {
                with(networkChain) {
                    mapOf(
                        "first" to mapOf(
                            "network" to first().network,
                            "cpm" to first().ecpm,
                        ),
                        "last" to mapOf("network" to last().network, "cpm" to last().ecpm),
                    )
                }
            } else {
                // groupBy never produces empty groups, so first() here refers to the single entry,
                // and "last" is omitted.
                with(networkChain) {
                    mapOf(
                        "first" to mapOf(
                            "network" to first().network,
                            "cpm" to first().ecpm,
                        ),
                    )
                }
            }
        }
        .take(3)
}
