package com.weldedor.android.xmediator.core.internal;

/**
 * Static mapper that converts a PurchaseData to a PurchaseRequestDto.
 */
public abstract class RemoteConfigMapper {

    /**
     * Converts a PurchaseData to a PurchaseRequestDto.
     *
     * @param payload        the payload
     * @param userContextDto the user context attached to the request
     * @return the converted PurchaseRequestDto
     */
    public static PurchaseRequestDto create(PurchaseData payload, UserContextDto userContextDto) {
        ReportedPurchase purchase = payload.transaction;
        // Milliseconds become whole seconds by integer division, dropping the remainder:
        // 1700000000999 ms gives 1700000000.
        PurchaseDto purchaseDto = new PurchaseDto(purchase.purchaseId, purchase.sessionId,
                purchase.date / 1000, purchase.amount, purchase.currency, purchase.sku, purchase.itemName);
        String sessionId = payload.sessionId;
        AppInfoDTO endpoint = AppInfoMapper.toAppInfo(payload.appDetails);
        ClientInfo profile = ProfileMapper.toSnapshot(payload.appDetails);
        boolean test = payload.test;
        boolean verbose = payload.verbose;

        DeviceDTO deviceDto = ErrorReportStore2Kt.toModel(payload.device);

        // Consent flags come from the consent information; GDPR, TCF, GPP and US privacy strings
        // come from the CMP data.
        ConsentData consentDto = InitRequestLambdaKt.toDto(payload.consent);

        AppUserAttributesDto userProperties = UserPropertiesMapper.toUserData(payload.userProperties);
        // Limits are derived from the lifetime stats, not from the purchase.
        AdStatsDto limits = LimitsConverter.convertConfig(payload.stats.getLifetimeStatsReport());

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
                null,
                userContextDto
        );
    }

}
