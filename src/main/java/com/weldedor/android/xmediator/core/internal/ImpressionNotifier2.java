/*
 * Defines one callback that receives an ImpressionData object.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.ImpressionData;

public interface ImpressionNotifier2 {
    void notifyImpression(ImpressionData impressionData);
}
