package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import kotlin.jvm.functions.Function0;

/**
 * Pairs the banner size repository with a deferred check for whether phone banner size is forced.
 */
public final class BannerSizeChecker {
  public final BannerSizeHolder repository;
  public final Function0 phoneCheck;

  public BannerSizeChecker(BannerSizeHolder repository) {
    // A function reference is stored so the toggle is read each time the check runs, not once at
    // construction.
    Function0 check = BannerSizeChecker::isForcePhoneSizeEnabled;
    this.repository = repository;
    this.phoneCheck = check;
  }

  public static final boolean isForcePhoneSizeEnabled() {
    return XMediatorToggles.INSTANCE.isAdRepositoryForceBannerSizePhoneEnabled$com_weldedor_android_xmediator_core();
  }
}
