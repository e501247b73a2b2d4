// Stand-in for the Google Mobile Ads SDK (see MobileAds): the global request settings.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {
    private final List<String> testDeviceIds;
    private final AgeRestrictedTreatment ageRestrictedTreatment;

    RequestConfiguration(List<String> testDeviceIds, AgeRestrictedTreatment ageRestrictedTreatment) {
        this.testDeviceIds = testDeviceIds;
        this.ageRestrictedTreatment = ageRestrictedTreatment;
    }

    public List<String> getTestDeviceIds() { return testDeviceIds; }
    public AgeRestrictedTreatment getAgeRestrictedTreatment() { return ageRestrictedTreatment; }

    public Builder toBuilder() {
        return new Builder().setTestDeviceIds(testDeviceIds).setAgeRestrictedTreatment(ageRestrictedTreatment);
    }

    public static final class Builder {
        private List<String> testDeviceIds = new ArrayList<>();
        private AgeRestrictedTreatment ageRestrictedTreatment = AgeRestrictedTreatment.UNSPECIFIED;

        public Builder setTestDeviceIds(List<String> ids) { testDeviceIds = new ArrayList<>(ids); return this; }
        public Builder setAgeRestrictedTreatment(AgeRestrictedTreatment treatment) { ageRestrictedTreatment = treatment; return this; }
        public RequestConfiguration build() { return new RequestConfiguration(testDeviceIds, ageRestrictedTreatment); }
    }
}
