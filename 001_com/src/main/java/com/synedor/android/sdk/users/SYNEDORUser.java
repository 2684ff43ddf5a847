/*
 * Sends a game user's profile updates to the API as PUT requests. Each public update builds a URL
 * from the configured API base, the namespace and the stored user id. sendToApi then wraps the
 * given fields in a JSON body with the configured key and secret and hands it to SYNEDORApi; any
 * failure is only logged.
 */
package com.synedor.android.sdk.users;

import android.util.Log;

import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SYNEDORUser {
	private SYNEDORConfig config = SYNEDORConfig.getConfig();
	/**
	 * Field initializers run in declaration order, so config must be assigned above for this to
	 * read the API URL.
	 */
	private final String BASE_URL = config.getApiUrl();
	private final String LOG_LABEL = "SYNEDORUser";
	private String userId;

	public SYNEDORUser(String uid) {
		if (uid == null) {
			throw ( new IllegalArgumentException("uid cannot be null! Must provide a valid user id!"));
		}

		this.userId = uid;
	}

	/**
	 * Only non-null arguments go into "data", so a level-only update sends {"lvl":5} and a call
	 * with both null sends an empty data object.
	 */
	private String buildGameUserProfileMsgBody(Integer level, String aid) throws JSONException {
		final JSONObject root = new JSONObject();
		final JSONObject data = new JSONObject();
		root.put("api_key",config.getApiKey());
		root.put("api_secret",config.getApiSecret());
        if (level != null) {
        	data.put("lvl", level);
        }
        if (aid != null) {
        	data.put("aid", aid);
        }
        root.put("data", data);
        return root.toString();
	}

	private String buildGameUserProfileUrl() {
		return BASE_URL + "games/" + config.getNamespace() +  "/users/" + this.userId;
	}

	private String buildLocationUrl() {
		return BASE_URL + "games/" + config.getNamespace() +  "/users/" + this.userId + "/location";
	}

    private void sendToApi(String url, Integer level, String aid) {
        final String jsonMsg;
        try {
            jsonMsg = buildGameUserProfileMsgBody(level, aid);
            SYNEDORApi.PutToURLWithLogging(url, jsonMsg, LOG_LABEL);
        } catch (Exception e) {
            Log.e(LOG_LABEL, e.toString());
        }
    }

    public void updateAliasId(String aid) {
        final String url = this.buildGameUserProfileUrl();
        sendToApi(url, null, aid);
    }

    public void updateLevel(int level) {
        final String url = this.buildGameUserProfileUrl();
        sendToApi(url, level, null);
    }

    /**
     * Targets the location subpath with no level or alias, so the body carries only the
     * credentials and an empty data object.
     */
    public void updateLocation() {
        final String url = this.buildLocationUrl();
        sendToApi(url, null, null);
    }
}
