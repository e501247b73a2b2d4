package com.weldedor.android.xmediator.core.internal;

import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging;
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.TargetAB;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ConfigMapper2 {
   /**
    * Maps the request and user context into the outgoing DTO. Device fields are copied one by one
    * because the DTO constructor order differs. For example, carrier moves from 2nd to 23rd.
    */
   public static InitializationRequest2 toDomainConfig(InitializationRequest request, UserContextDto userContext) {
      String sessionId = request.sessionId;
      AppInfoDTO appInfo = EndpointFactory.createAppInfo(request.appDetails);
      ClientInfo clientInfo = ProfileMapper.toSnapshot(request.appDetails);
      boolean test = request.test;
      boolean verbose = request.verbose;
      Device device = request.device;
      String country = device.country;
      String carrier = device.carrier;
      String ua = device.ua;
      String deviceType = device.deviceType;
      String orientation = device.orientation;
      String make = device.make;
      String model = device.model;
      String os = device.os;
      String osv = device.osv;
      String osvr = device.osvr;
      String hwv = device.hwv;
      int height = device.height;
      int width = device.width;
      int ppi = device.ppi;
      String ifa = device.ifa;
      String xifa = device.xifa;
      String connectionType = device.connectionType;
      int memoryTotal = device.memoryTotal;
      int memoryFree = device.memoryFree;
      int memoryThreshold = device.memoryThreshold;
      String language = device.language;
      String webViewPackage = device.webViewPackage;
      String webViewVersion = device.webViewVersion;
      Boolean privateDnsActive = device.privateDnsActive;
      String privateDnsServer = device.privateDnsServer;
      String dnsServers = device.dnsServers;
      Boolean vpnActive = device.vpnActive;
      String installerPackage = device.installerPackage;
      // The argument order must match the DeviceDTO constructor, and the String arguments can be
      // swapped without a compile error.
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
      AppStatus appStatus = request.appStatus;
      String appId = appStatus.appId;
      List installedPluginIds = appStatus.installedPluginIds;
      Integer buildNumber = appStatus.buildNumber;
      Integer sdkVersionCode = appStatus.sdkVersionCode;
      Integer osVersionCode = appStatus.osVersionCode;
      String appVersion = appStatus.appVersion;
      AppStatusDto appStatusDto = new AppStatusDto(appId, installedPluginIds, buildNumber, sdkVersionCode, osVersionCode, appVersion);
      TargetingInfo targetingInfo = UserPropertiesMapper.toUserData(request.userProperties);
      ConsentInfo consent = request.consent;
      // Consent flags come from the configuration and the privacy strings from consent.strings.
      // Both must be non-null.
      Boolean hasUserConsent = consent.configuration.getHasUserConsent();
      Boolean doNotSell = consent.configuration.getDoNotSell();
      ConsentStrings strings = consent.strings;
      Integer gdprApplies = strings.gdprApplies;
      String tcString = strings.tcString;
      String usPrivacyString = strings.usPrivacyString;
      Boolean childDirected = consent.configuration.isChildDirected();
      strings = consent.strings;
      String gppString = strings.gppString;
      String gppSid = strings.gppSid;
      String additionalConsent = strings.additionalConsent;
      ConsentData consentData = new ConsentData(hasUserConsent, doNotSell, gdprApplies, tcString, usPrivacyString, childDirected, gppString, gppSid, additionalConsent);
      AdStatsDto adStats = LimitsConverter.convertConfig(request.globalStatsReport.config);
      // CMP automation is optional, so a missing result becomes a null DTO field.
      CmpAutomationResult cmpResult = request.consent.cmpAutomationResult;
      CmpAutomationDto cmpAutomation;
      if (cmpResult != null) {
         cmpAutomation = new CmpAutomationDto(
            cmpResult.status.value,
            cmpResult.cmpProviderName,
            cmpResult.cmpProviderVersion,
            cmpResult.canRequestAds
         );
      } else {
         cmpAutomation = null;
      }

      // The same time series is passed whole here and only in its lastSessionReports part below,
      // where a null series becomes a null list.
      ArrayList adEntries = AdEntryMapper.toAdEntries(request.behavioralStatsReportTimeSeries);
      BehavioralStatsReportTimeSeries timeSeries = request.behavioralStatsReportTimeSeries;
      ArrayList cacheEntries = CacheEntryMapper.toEntries(timeSeries != null ? timeSeries.lastSessionReports : null);
      Debugging debugging = request.debugging;
      DebuggingDto debuggingDto;
      // Debugging is optional. When it is present, each target AB is mapped by id and group.
      if (debugging != null) {
         Iterable targetedABs = debugging.getTargetedABs();
         ArrayList targetAbs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(targetedABs, 10));

         for (TargetAB targetAB : (Iterable<TargetAB>) targetedABs) {
            targetAbs.add(new TargetAbDto(targetAB.getId(), targetAB.getGroup()));
         }

         debuggingDto = new DebuggingDto(targetAbs, debugging.getExcludeEps());
      } else {
         debuggingDto = null;
      }

      return new InitializationRequest2(sessionId, appInfo, clientInfo, test, verbose, deviceDto, appStatusDto, targetingInfo, consentData, adStats, cmpAutomation, adEntries, cacheEntries, debuggingDto, userContext);
   }
}
