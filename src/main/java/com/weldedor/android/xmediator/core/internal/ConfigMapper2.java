/*
 * Turns an InitializationRequest plus a user context into the flat InitializationRequestDTO. The
 * session id, test and verbose flags are copied as they are. App details go through two mappers,
 * and device, app status and consent are split into fields and rebuilt as DTOs. Stats and time
 * series go through their own mappers. The optional CMP automation result and debugging section
 * become null DTOs when absent. Every other part of the request is read without a null check.
 */
package com.weldedor.android.xmediator.core.internal;

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.TargetAB;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ConfigMapper2 {
   public static InitializationRequestDTO toDomainConfig(InitializationRequest request, UserContextDto userContext) {
      String sessionId = request.getSessionId();
      AppInfoDTO appInfo = AppInfoMapper.toAppInfo(request.getAppDetails());
      ClientInfo clientInfo = ProfileMapper.toSnapshot(request.getAppDetails());
      boolean test = request.getTest();
      boolean verbose = request.getVerbose();
      Device device = request.getDevice();
      String country = device.getCountry();
      String carrier = device.getCarrier();
      String ua = device.getUa();
      String deviceType = device.getDeviceType();
      String orientation = device.getOrientation();
      String make = device.getMake();
      String model = device.getModel();
      String os = device.getOs();
      String osv = device.getOsv();
      String osvr = device.getOsvr();
      String hwv = device.getHwv();
      int height = device.getHeight();
      int width = device.getWidth();
      int ppi = device.getPpi();
      String ifa = device.getIfa();
      String xifa = device.getXifa();
      String connectionType = device.getConnectionType();
      int memoryTotal = device.getMemoryTotal();
      int memoryFree = device.getMemoryFree();
      int memoryThreshold = device.getMemoryThreshold();
      String language = device.getLanguage();
      String webViewPackage = device.getWebViewPackage();
      String webViewVersion = device.getWebViewVersion();
      Boolean privateDnsActive = device.getPrivateDnsActive();
      String privateDnsServer = device.getPrivateDnsServer();
      String dnsServers = device.getDnsServers();
      Boolean vpnActive = device.getVpnActive();
      String installerPackage = device.getInstallerPackage();
      // DeviceDTO is positional. Carrier is read second but passed after webViewVersion, so keep
      // these positions aligned with the constructor when adding fields.
      DeviceDTO deviceDto = new DeviceDTO(
         country,
         ua,
         deviceType,
         orientation,
         make,
         model,
         os,
         osv,
         osvr,
         hwv,
         height,
         width,
         ppi,
         ifa,
         xifa,
         connectionType,
         memoryTotal,
         memoryFree,
         memoryThreshold,
         language,
         webViewPackage,
         webViewVersion,
         carrier,
         privateDnsActive,
         privateDnsServer,
         dnsServers,
         vpnActive,
         installerPackage
      );
      // AppStatus takes its six values in this order: visibility, loaded keys, memory usage,
      // memory free percentage, memory max and exit key.
      AdInfo2 appStatus = request.getAppStatus();
      String appId = appStatus.getVisibility();
      List installedPluginIds = appStatus.getLoadedKeys();
      Integer buildNumber = appStatus.getMemoryUsage();
      Integer sdkVersionCode = appStatus.getMemoryFreePercentage();
      Integer osVersionCode = appStatus.getMemoryMax();
      String appVersion = appStatus.getExitKey();
      AppStatus appStatusDto = new AppStatus(appId, installedPluginIds, buildNumber, sdkVersionCode, osVersionCode, appVersion);
      AppUserAttributesDto targetingInfo = UserPropertiesMapper.toUserData(request.getUserProperties());
      CmpEnrichedConsent consent = request.getConsent();
      // Consent flags come from the consent information, and the GDPR, TC and US privacy strings
      // come from the CMP consent.
      Boolean hasUserConsent = consent.getConsentInformation().getHasUserConsent();
      Boolean doNotSell = consent.getConsentInformation().getDoNotSell();
      CmpConsent strings = consent.getCmpConsent();
      Integer gdprApplies = strings.getGdprApplies();
      String tcString = strings.getTcString();
      String usPrivacyString = strings.getUsPrivacyString();
      Boolean childDirected = consent.getConsentInformation().isChildDirected();
      // Reads the CMP consent again for the GPP string, GPP section id and additional consent
      // string.
      strings = consent.getCmpConsent();
      String gppString = strings.getGppString();
      String gppSid = strings.getGppSectionId();
      String additionalConsent = strings.getAdditionalConsentString();
      ConsentData consentData = new ConsentData(hasUserConsent, doNotSell, gdprApplies, tcString, usPrivacyString, childDirected, gppString, gppSid, additionalConsent);
      AdStatsDto adStats = LimitsConverter.convertConfig(request.getGlobalStatsReport().getLifetimeStatsReport());
      CmpAutomationResult cmpResult = request.getConsent().getCmpAutomationResult();
      CmpAutomationDto cmpAutomation;
      // The vendor result is stored by its value, beside the CMP name, version and the
      // can-request-ads flag.
      if (cmpResult != null) {
         cmpAutomation = new CmpAutomationDto(
            cmpResult.getCmpVendorResult().getValue(),
            cmpResult.getCmpName(),
            cmpResult.getCmpVersion(),
            cmpResult.getCanRequestAds()
         );
      } else {
         cmpAutomation = null;
      }

      ArrayList adEntries = AdEntryMapper.toAdEntries(request.getBehavioralStatsReportTimeSeries());
      BidResponse timeSeries = request.getBehavioralStatsReportTimeSeries();
      // A missing time series passes null for the last session reports instead of dereferencing
      // it.
      ArrayList cacheEntries = CacheEntryMapper.toEntries(timeSeries != null ? timeSeries.lastSessionReports : null);
      Debugging debugging = request.getDebugging();
      DebuggingDto debuggingDto;
      if (debugging != null) {
         Iterable targetedABs = debugging.getTargetedABs();
         // Presizes to the number of targeted A/B entries, or 10 when the iterable is not a
         // Collection. Each entry is copied as id and group.
         ArrayList targetAbs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(targetedABs, 10));

         for (TargetAB targetAB : (Iterable<TargetAB>) targetedABs) {
            targetAbs.add(new TargetAbDto(targetAB.getId(), targetAB.getGroup()));
         }

         debuggingDto = new DebuggingDto(targetAbs, debugging.getExcludeEps());
      } else {
         debuggingDto = null;
      }

      // The DTO constructor is positional, and the user context is passed last.
      return new InitializationRequestDTO(sessionId, appInfo, clientInfo, test, verbose, deviceDto, appStatusDto, targetingInfo, consentData, adStats, cmpAutomation, adEntries, cacheEntries, debuggingDto, userContext);
   }
}
