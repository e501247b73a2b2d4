/*
 * Contract for a store of cacheable configurations: list cache info, find by score, set a
 * threshold, replace all.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;

public interface ItemRepository {
    List<CacheInfo> getAll();

    CacheableConfiguration find(Score score);

    void setThreshold(Float threshold);

    boolean replaceAll(ArrayList<CacheableConfiguration> items);
}
