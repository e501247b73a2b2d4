package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The capping check fullscreen ads consult: the capping engine while capping is enabled, else no rule.
 */
public final class CappingGateway implements AdSpaceResolver {
   @Override
   public CappingDecision checkBlocking(AdType type, String adSpace) {
      // This read has no effect on the result.
      AtomicBoolean initialized = ServiceLocator.initialized;
      return (XMediatorToggles.INSTANCE.isCappingEnabled$com_weldedor_android_xmediator_core()
            ? (AdSpaceResolver)ServiceLocator.cappingResolver.getValue()
            : NoCappingResolver.INSTANCE).checkBlocking(type, adSpace);
   }
}
