/*
 * Wraps the given builder in a RequestChain, which serves as the NetClient.
 */
package com.bytedance.sdk.component.network.factory;

import com.bytedance.sdk.component.network.core.NetClient;
import com.bytedance.sdk.component.network.http.RequestChain;

public class RequestFactory {
    public static NetClient create(NetClient.Builder builder){
        RequestChain call = new RequestChain(builder);
        return call;
    }
}
