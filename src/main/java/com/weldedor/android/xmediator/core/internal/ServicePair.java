/*
 * Immutable pair that carries a BatchApi and a UserContextResolver together, storing both without
 * checks.
 */
package com.weldedor.android.xmediator.core.internal;

public final class ServicePair {
	public final BatchApi batchApi;
	public final UserContextResolver userContextResolver;

	public ServicePair(BatchApi batchApi, UserContextResolver userContextResolver) {
		this.batchApi = batchApi;
		this.userContextResolver = userContextResolver;
	}
}
