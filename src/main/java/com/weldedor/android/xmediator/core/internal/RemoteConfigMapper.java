package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * Static mapper that converts an EventPayload3 to a PurchaseRequestDto.
 */
public abstract class RemoteConfigMapper {

    /**
     * Converts an EventPayload3 to a PurchaseRequestDto.
     *
     * @param payload        the payload
     * @param userContextDto the user context attached to the request
     * @return the converted PurchaseRequestDto
     */
    public static PurchaseRequestDto create(EventPayload3 payload, UserContextDto userContextDto) {
        PurchaseInfo purchase = payload.purchase;
        // Milliseconds become whole seconds by integer division, dropping the remainder:
        // 1700000000999 ms gives 1700000000.
        PurchaseDto purchaseDto = new PurchaseDto(purchase.productId, purchase.transactionId,
                purchase.timestampMillis / 1000, purchase.price, purchase.currency, purchase.store, purchase.quantity);
        String sessionId = payload.sessionId;
        Endpoint endpoint = EndpointFactory.create(payload.context);
        Profile profile = ProfileMapper.map(payload.context);
        boolean test = payload.test;
        boolean verbose = payload.verbose;

        DeviceInfo device = payload.device;
        DeviceDto deviceDto = new DeviceDto(device.platform, device.osVersion, device.manufacturer, device.model,
                device.brand, device.deviceType, device.language, device.country, device.timezone, device.carrier,
                device.screenWidth, device.screenHeight, device.screenDpi, device.connectionType, device.appVersion,
                device.bundleId, device.apiLevel, device.batteryLevel, device.volume, device.advertisingId,
                device.appSetId, device.installerName, device.userAgent, device.limitAdTracking, device.sdkVersion,
                device.webViewVersion, device.rooted, device.deviceId);

        ConsentState consent = payload.consent;
        CmpData cmpData = consent.cmpData;
        // Consent flags come from the consent information; GDPR, TCF, GPP and US privacy strings
        // come from the CMP data.
        ConsentDto consentDto = new ConsentDto(consent.consentInformation.getHasUserConsent(),
                consent.consentInformation.getDoNotSell(), cmpData.gdprApplies, cmpData.tcString,
                cmpData.additionalConsent, consent.consentInformation.isChildDirected(), cmpData.gppString,
                cmpData.gppSid, cmpData.usPrivacy);

        UserPropertiesDto userProperties = UserPropertiesMapper.map(payload.userProperties);
        // Limits are derived from the settings config, not from the purchase.
        Limits limits = LimitsConverter.convert(payload.settings.config);

        Iterable abTests = payload.abTests;
        ArrayList abTestList;
        // Null A/B tests stay null in the request instead of becoming an empty list; an empty
        // input gives an empty list.
        if (abTests != null) {
            // Capacity follows the source collection size when known, otherwise 10.
            abTestList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(abTests, 10));
            for (AbTest abTest : (Iterable<AbTest>) abTests) {
                abTestList.add(new AbTestDto(abTest.id, abTest.name, abTest.group, abTest.variant));
            }
        } else {
            abTestList = null;
        }

        return new PurchaseRequestDto(
                purchaseDto,
                sessionId,
                endpoint,
                profile,
                test,
                verbose,
                deviceDto,
                consentDto,
                userProperties,
                limits,
                abTestList,
                userContextDto
        );
    }

}
