/*
 * Declares a lookup that maps a nullable integer to a banner size.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;

public interface BannerSizeResolver {
    Banner.Size resolveSize(Integer num);
}
