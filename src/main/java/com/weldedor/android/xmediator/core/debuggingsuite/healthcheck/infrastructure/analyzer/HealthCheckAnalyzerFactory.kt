package com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.infrastructure.analyzer

import android.content.Context
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.CheckEvaluator
import com.weldedor.android.xmediator.core.debuggingsuite.healthcheck.domain.analyzer.HealthCheckAnalyzer
import com.weldedor.android.xmediator.core.internal.StatsCallback

/**
 * Factory for creating a configured HealthCheckAnalyzer with all built-in rules.
 *
 * Creates an analyzer instance with a predefined set of [CheckEvaluator] implementations:
 * - [NoLoadBeforeInitEvaluator]
 * - [PropertiesDuringInitEvaluator]
 * - [EventsBeforeInitCompletionEvaluator]: Detects event tracking before init completion
 * - [PurchasesBeforeInitCompletionEvaluator]
 * - [IsReadyPollingEvaluator]
 * - [IsCappedPollingEvaluator]
 * - [IsInitializedPollingEvaluator]
 * - [InvalidUserIdEvaluator]
 * - [InvalidAppKeyEvaluator]: Detects setting appKey to placeholder values
 * - [InvalidPlacementIdEvaluator]
 * - [AdOpportunityTrackingEvaluator]
 * - [AdSpaceEvaluator]
 * - [CMPEvaluator]
 * - [ExternallyInitializedAdapterEvaluator]: Detects adapters initialized before XMediator
 * - [SingleLoadForSimplifiedAdsEvaluator]
 */
class HealthCheckAnalyzerFactory(
    cmpEnrichedConsentRepository: StatsCallback,
) {
    /**
     * Built once per factory, so every analyzer this factory creates shares these evaluator
     * instances along with any state they hold, such as the init timestamp kept by
     * EventsBeforeInitCompletionEvaluator.
     */
    private val evaluators: List<CheckEvaluator> = listOf(
        NoLoadBeforeInitEvaluator(),
        PropertiesDuringInitEvaluator(),
        EventsBeforeInitCompletionEvaluator(),
        PurchasesBeforeInitCompletionEvaluator(),
        IsReadyPollingEvaluator(),
        IsCappedPollingEvaluator(),
        IsInitializedPollingEvaluator(),
        InvalidUserIdEvaluator(),
        InvalidAppKeyEvaluator(),
        InvalidPlacementIdEvaluator(),
        AdOpportunityTrackingEvaluator(),
        AdSpaceEvaluator(),
        CMPEvaluator(cmpEnrichedConsentRepository),
        ExternallyInitializedAdapterEvaluator(),
        SingleLoadForSimplifiedAdsEvaluator(),
    )

    /**
     * Creates and configures a HealthCheckAnalyzer with all built-in rules.
     *
     * An [UnsafeBuildEvaluator] for the given context is placed ahead of the built-in rules.
     *
     * @return A configured [HealthCheckAnalyzer] with all built-in rules
     */
    fun create(applicationContext: Context): HealthCheckAnalyzer = DefaultHealthCheckAnalyzer(
        evaluators = listOf(UnsafeBuildEvaluator(ApplicationBuildChecker(applicationContext))) + evaluators,
    )
}
