// Stand-in for the MAX MaxAdExpirationListener.
package com.applovin.mediation;

public interface MaxAdExpirationListener {
    void onExpiredAdReloaded(MaxAd oldAd, MaxAd newAd);
}
