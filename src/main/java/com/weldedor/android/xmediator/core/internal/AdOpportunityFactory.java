/*
 * Builds an AdTypeSession from per-ad-type dependencies fixed at construction, plus a repository
 * provider and ad context given to build. Build also chooses the opportunity tracker. It uses a
 * real AdOpportunityTracker only when the toggle is on and the opportunity's type is neither
 * banner nor native; otherwise it uses a NoOpOpportunityTracker.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

public final class AdOpportunityFactory {
  public final AdType adType;
  public final AdLoadContext eventTracker;
  /**
   * Declared as Clock, but the constructor accepts only an UptimeClock.
   */
  public final Clock requestBuilder;
  public final SessionStats config;
  public final OpportunityInfo opportunityInfo;

  public AdOpportunityFactory(AdType adType, AdLoadContext eventTracker,
      UptimeClock requestBuilder, SessionStats config, OpportunityInfo opportunityInfo) {
    this.adType = adType;
    this.eventTracker = eventTracker;
    this.requestBuilder = requestBuilder;
    this.config = config;
    this.opportunityInfo = opportunityInfo;
  }

  public final AdTypeSession build(RepositoryProvider repositoryProvider, AdContext adContext) {
    AdType trackedType;
    OpportunityTracker tracker;
    // Banner and native ads are not tracked as ad opportunities.
    if (XMediatorToggles.INSTANCE.isAdOpportunityEventTrackerEnabled$com_weldedor_android_xmediator_core()
        && (trackedType = this.opportunityInfo.adType) != AdType.BANNER && trackedType != AdType.NATIVE) {
      tracker = new AdOpportunityTracker(this.opportunityInfo.placementId, this.opportunityInfo.sessionId,
          trackedType, this.opportunityInfo.details);
    } else {
      tracker = new NoOpOpportunityTracker();
    }
    // Each call creates a new session and tracker; nothing is cached between builds.
    return new AdTypeSession(this.adType, repositoryProvider, this.eventTracker, this.requestBuilder,
        adContext, this.config, tracker);
  }
}
