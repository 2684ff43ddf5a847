package com.synedor.android.sdk.analytics;

import java.util.HashMap;

/**
 * Package-private. SYNEDORAnalytics adds a post overload that takes metadata.
 */
interface SYNEDORAnalyticsInterface {

    void post(String uid, HashMap<String, Object> value);

}
