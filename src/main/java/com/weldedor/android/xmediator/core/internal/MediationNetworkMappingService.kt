package com.weldedor.android.xmediator.core.internal

/**
 * The mediation network names of the event viewer's mapper. ViewerEventMapper keeps it without
 * calling it: instances are mapped with DefaultsHolder's mappings and the load's own.
 */
internal class MediationNetworkMappingService
