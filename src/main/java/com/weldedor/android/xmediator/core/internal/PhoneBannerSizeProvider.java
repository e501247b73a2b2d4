/*
 * Size resolver that ignores the requested width and always returns the fixed phone banner size.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.Banner;

public final class PhoneBannerSizeProvider implements BannerSizeResolver {

    @Override
    public final Banner.Size resolveSize(Integer num) {
        return Banner.Size.Phone.INSTANCE;
    }
}
