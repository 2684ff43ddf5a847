/*
 * Session-start event posted to the game_session_start path with only a uid.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsGameSessionStart extends SYNEDORAnalytics {

    public SYNEDORAnalyticsGameSessionStart() {
        super();
    }

    @Override
    protected String getAnalyticsType(){
        return "game_session_start";
    }

    /**
     * Passes null values, which validateArgs always accepts. buildRequestBody then sends a new map
     * holding only uid and timestamp.
     */
    public void post(String uid){
        this.post(uid, null);
    }

    @Override
    protected String validateArgs(HashMap<String, Object> values) {
        return null;
    }
}
