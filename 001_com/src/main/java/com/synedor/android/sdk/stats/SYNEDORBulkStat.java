/*
 * Sends a batch of stats to the API's stats resource in one POST. A JSON string of entries is
 * parsed into SYNEDORStat objects, and the array form keeps only non-null stats with acceptable
 * values and converts each to bulk JSON. A non-empty result is wrapped with the configured key and
 * secret, the user id and a millisecond timestamp. Parse, conversion and send failures are logged
 * rather than thrown, while a null uid or stats argument throws IllegalArgumentException.
 */
package com.synedor.android.sdk.stats;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SYNEDORBulkStat {

    private static final String LOG_LABEL = "SYNEDORBulkStat";
    private static final String API_STAT_RESOURCE = "stats";
    private static SYNEDORConfig config = SYNEDORConfig.getConfig();
    /**
     * Built once, when the class loads, from the config's API URL plus "stats", so a later change
     * to that URL is not seen here.
     */
    private static String url = config.getApiUrl() + API_STAT_RESOURCE;

    /**
     * Produces {"api_key":…, "api_secret":…, "data":{"uid":…, "stats":[…], "timestamp":ms}}.
     */
    private static String buildRequestBody(String uid, JSONArray stats) throws JSONException {
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();

        parentObj.put("api_key", config.getApiKey());
        parentObj.put("api_secret", config.getApiSecret());

        childObj.put("uid", uid);
        childObj.put("stats", stats);
        childObj.put("timestamp", Utility.epochInMs());

        parentObj.put("data", childObj);
        return parentObj.toString();
    }

    /**
     * Maps type "$max", "$min", "$rep" or "$sum" to the matching class named by "namespace", and
     * any other type yields null. The value must be a JSON Double or Integer; e.g.
     * {"type":"$sum","namespace":"coins","value":5} gives a sum stat holding 5, while a string or
     * long value yields null.
     */
    private static SYNEDORStat createStatFromJson(JSONObject jsonObject) {
        SYNEDORStat stat = null;
        String type = jsonObject.optString("type");
        String name = jsonObject.optString("namespace");
        Object objectValue = jsonObject.opt("value");

        if (type.equals("$max")) {
            stat = new SYNEDORMaxStat(name);
        } else if (type.equals("$min")) {
            stat = new SYNEDORMinStat(name);
        } else if (type.equals("$rep")) {
            stat = new SYNEDORReplaceStat(name);
        } else if (type.equals("$sum")) {
            stat = new SYNEDORSumStat(name);
        } else {
            return null;
        }

        if (objectValue instanceof Double) {
           stat.saveToStat((double) objectValue);
        } else if (objectValue instanceof Integer) {
            stat.saveToStat((int) objectValue);
        } else {
            Log.e(LOG_LABEL, "Extracted value is not of type String, Double or Integer!");
            return null;
        }

        return stat;
    }

    public static void post(String uid, String statsJson) {
        validatePostParameters(uid, statsJson);
        try {
            JSONArray statsJsonArray = new JSONArray(statsJson);
            // A malformed JSON string or a non-object entry raises the JSONException caught below,
            // which drops the whole batch.
            SYNEDORStat[] statArray = new SYNEDORStat[statsJsonArray.length()];

            for (int i = 0; i < statsJsonArray.length(); i++) {
                SYNEDORStat stat = createStatFromJson(statsJsonArray.getJSONObject(i));
                if (null != stat) {
                    statArray[i] = stat;
                }
            }

            post(uid, statArray);
        } catch (JSONException ex) {
            ex.printStackTrace();
            Log.e(LOG_LABEL, "Error creating JSON Array from statsJson String!!!");
        }
    }

    public static void post(String uid, SYNEDORStat[] stats) {
        validatePostParameters(uid, stats);
        JSONArray jStats = new JSONArray();

        for (SYNEDORStat stat : stats) {
            // Entries that could not be parsed are left null and skipped
            if (null != stat && stat.hasAcceptableValue()) {
                try {
                    jStats.put(stat.toBulkFormat());
                } catch (Exception ex) {
                    Log.e(LOG_LABEL, ex.toString());
                }
            }
        }

        // An empty batch, e.g. every entry unparsed or every sum equal to 0, makes no request.
        if (jStats.length() > 0) {
            sendStatsToApi(uid, jStats);
        }
    }

    private static void sendStatsToApi(String uid, JSONArray stats) {
        try {
            String requestBody = buildRequestBody(uid, stats);
            // Any exception from building the body or from the post call is logged, not thrown.
            SYNEDORApi.PostToURLWithLogging(url, requestBody, LOG_LABEL);
        } catch (Exception ex) {
            Log.e(LOG_LABEL, ex.toString());
        }
    }

    /**
     * Takes stats as Object so both overloads can share it, and it rejects only null, so an empty
     * uid or an empty array passes.
     */
    private static void validatePostParameters(String uid, Object stats) {
        if (null == uid) {
            throw new IllegalArgumentException("uid cannot be null! Must provide a valid user id!");
        }
        if (null == stats) {
            throw new IllegalArgumentException("stats cannot be null! Must provide an array of Stats!");
        }
    }
}
