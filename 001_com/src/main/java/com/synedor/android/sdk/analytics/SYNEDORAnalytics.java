package com.synedor.android.sdk.analytics;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.utilities.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for analytics events. Subclasses supply the event type and the argument checks, and this
 * class builds the JSON body and posts it.
 */
public abstract class SYNEDORAnalytics implements SYNEDORAnalyticsInterface {
    private final String API_ANALYTICS_RESOURCE = "analytics";

    private final String LOG_LABEL = "SYNEDORAnalytics";

    protected String BASE_URL;
    protected SYNEDORConfig config;
    protected String url = null;


    public SYNEDORAnalytics() {
        config = SYNEDORConfig.getConfig();
        BASE_URL = config.getApiUrl() + API_ANALYTICS_RESOURCE;
        // Runs in the constructor, so the namespace must already be set on SYNEDORConfig, or
        // toLowerCase throws NullPointerException. Overrides of getAnalyticsType must not depend
        // on subclass fields.
        buildAnalyticsUrl();
    }

    /*
     * Constructs the URL string from the API URL, the game namespace
     * and the specific analytics type.
     */
    private void buildAnalyticsUrl(){
        // For example, namespace "MyGame" and type "ad_shown" give the API URL followed by
        // "games/mygame/analytics/ad_shown".
        url = config.getApiUrl() + "games/" + config.getNamespace().toLowerCase() + "/analytics/" + getAnalyticsType();
    }

    /*
     * Builds up the request body for server-side transaction with the API
     * End result is a JSON object serialized to a String.
     */
    private String buildRequestBody(String uid, Object data, Object metadata) throws JSONException{

        JSONObject requestData = new JSONObject();
        JSONObject dataObj = new JSONObject();

        requestData.put("api_key", config.getApiKey());
        requestData.put("api_secret", config.getApiSecret());

        HashMap<String, Object> analyticsHashMap;
        // If not provided, we create it since this is a required field, and then continue
        if (data == null) {
            analyticsHashMap = new HashMap<String, Object>();
        } else {
            // Now, the Value Of analyticsHashMap must be of expected class (HashMap)
            analyticsHashMap = (HashMap<String, Object>) data;
        }

        // The caller's map is written to, and uid and timestamp overwrite any keys of the same
        // name.
        analyticsHashMap.put("uid", uid);
        analyticsHashMap.put("timestamp", Utility.epochInMs());

        dataObj = new JSONObject(analyticsHashMap);

        if (metadata != null) {
            // A metadata argument that is not a HashMap fails the cast, and the ClassCastException
            // is caught and logged by sendAnalyticsToApi.
            HashMap<String, Object> metadataHashMap = (HashMap<String, Object>)metadata;
            JSONObject metadataObj = new JSONObject(metadataHashMap);
            dataObj.put("metadata", metadataObj);
        }
        requestData.put("data", dataObj);

        return requestData.toString();
    }

    /*
     * Builds up the request body by calling buildRequestBody
     * and posts it to the API.
     */
    private void sendAnalyticsToApi(String uid, Object data, Object metadata) {
        try {
            String body = buildRequestBody(uid, data, metadata);
            SYNEDORApi.PostToURLWithLogging(url, body, LOG_LABEL);
        }catch(Exception e){
            Log.e(LOG_LABEL, e.toString());
        }
    }

    abstract protected String getAnalyticsType();

    @Override
    public void post(String uid, HashMap<String, Object> values) {
        post(uid, values, null);
    }

    public void post(String uid, HashMap<String, Object> values, HashMap<String, Object> metadata) {
        // Events without a user id are dropped silently, before validation runs.
        if (uid == null || uid.isEmpty()){
            return;
        }

        // validateArgs returns the diagnostics error if there is one, or null otherwise
        String errMessage = validateArgs(values);
        if(errMessage != null) {
            // Unlike send failures, invalid arguments reach the caller as an exception.
            throw new IllegalArgumentException(errMessage);
        }

        sendAnalyticsToApi(uid, values, metadata);
    }

    /**
     * Checks the validity of the arguments passed into post
     *
     * @return  null if there is no validation error
     *          A message describing the error if the args are invalid
     */
    protected abstract String validateArgs(HashMap<String, Object> values);
}
