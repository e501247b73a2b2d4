/*
 * Builds one fetch request for an ad from the request parameters, sends it through the
 * repository's API service and passes the raw result, with the request's lifecycle, to the
 * response handler. Inside apiService.run the configuration is built first, then the request
 * object is filled from the parameters and fetched, and the value of the whole block is fetch's
 * return value.
 */
package com.weldedor.android.xmediator.core.internal

private suspend fun AdRepository.requestAd(request: AdRequestParams): Any? {
    val result = apiService.run {
        // The configuration is computed once, before the request object exists, and is passed as
        // its last field.
        val configuration = buildConfig()
        // Optional parts map to null or empty values: no ad instance gives null, missing extras
        // give an empty map, and null adSpaces leave bannerSpaces null.
        FetchRequest(
            appId = request.appId,
            application = request.sdkSource.toAppInfo(),
            profile = request.sdkSource.toSnapshot(),
            mediationName = request.mediationName,
            mediationVersion = request.mediationVersion,
            placementId = request.placementInfo.waterfallId,
            isTest = request.isTest,
            instances = request.placementInfo.instances.toDtos(),
            flag = request.flag,
            adInstance = request.placementInfo.adInstance?.toDto(),
            customProperties = request.customProperties.all,
            userData = request.targeting.toUserData(),
            impressionMetrics = request.valueHolder.value,
            device = request.settings.toDeviceDTO(),
            appData = request.appData,
            adData = request.placementInfo.extras ?: mapOf(),
            thirdParty = CactusService.plugins,
            sdkVersion = CactusService.SDK_VERSION,
            sdkName = CactusService.SDK_NAME,
            consentInformation = ConsentData.from(request.consent),
            timeout = request.placementInfo.lifecycle.getTimeout(),
            impressionSettings = request.impressionSettings.config.toConfigDto(),
            placement = request.placementSource.toDto(),
            bannerSpaces = request.adSpaces?.map { it.toAdSpaceDto() },
            trackingData = request.geoSource.toDto(),
            mediationConfiguration = ConfigMapper.map(request.mediationSource),
            useCase = UseCaseDto(request.placementConfig.useCase),
            auction = request.bids.toDto(),
            metricsMonitorData = request.bids?.bids.toMetricsMonitorDtos(),
            configuration = configuration
        ).let {
            // The request supplies its own path and parameters, so fetch receives both from the
            // same object it sends.
            fetch(it, it.path(), it.params())
        }
    }
    // The request's lifecycle goes along with the result, so the handler can tie the response to
    // this request.
    return handleResponse(request.lifecycle, result)
}
