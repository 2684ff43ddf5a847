/*
 * Analytics event posted to the ad_shown path. Validation rejects a null map or one lacking a
 * network_name key, and post throws IllegalArgumentException with that message. containsKey
 * accepts a key mapped to null.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsAdShown extends SYNEDORAnalytics {

    public SYNEDORAnalyticsAdShown() {
        super();
    }

    @Override
    protected String getAnalyticsType(){
        return "ad_shown";
    }

    @Override
    protected String validateArgs(HashMap<String, Object> values) {
        if (values == null) {
            String errMessage = "value cannot be null! Must provide a hash-map of values including network_name!";
            return errMessage;
        }
        if (! values.containsKey("network_name") ) {
            String errMessage = "network_name cannot be null! Must provide a network_name e.g. LSM";
            return errMessage;
        }
        return null;
    }
}
