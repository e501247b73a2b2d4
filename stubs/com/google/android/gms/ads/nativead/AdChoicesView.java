// Stand-in for the Google Mobile Ads SDK (see com.google.android.gms.ads.MobileAds): a native ad's AdChoices slot.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context) { super(context); }
}
