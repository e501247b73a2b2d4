package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.ArrayList;
import java.util.List;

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

  /**
   * Keeps, of the phone and tablet banner entries, the one of this device's size (phone while the
   * toggle forces it) and drops the other; a null config stays null.
   */
  public final AdRepositoryConfig withBannerSizes(AdRepositoryConfig config) {
    if (config == null) return null;
    String dropped = ((Boolean) phoneCheck.invoke() || repository.deviceBannerFormat() == AdFormat2.banPhone
        ? AdFormat2.banTablet : AdFormat2.banPhone).toString();
    List<AdTypeConfiguration> kept = new ArrayList<>();
    for (AdTypeConfiguration adTypeConfig : config.getAdTypeConfigs()) {
      if (!adTypeConfig.getAdType().toString().equals(dropped)) kept.add(adTypeConfig);
    }
    return new AdRepositoryConfig(kept, config.getParallelism(), config.getCacheReportConfig(), config.getConfig());
  }

  public static final boolean isForcePhoneSizeEnabled() {
    return XMediatorToggles.INSTANCE.isAdRepositoryForceBannerSizePhoneEnabled();
  }
}
