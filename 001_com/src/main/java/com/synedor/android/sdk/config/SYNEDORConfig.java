package com.synedor.android.sdk.config;

import android.net.Uri;

import com.synedor.android.sdk.SYNEDOR;

import java.util.HashMap;

/**
 * Process-wide settings holder. The credentials and the namespace stay null until their setters
 * run.
 */
public class SYNEDORConfig {
	/**
	 * Whether the game has confirmed that the device is offline.
	 */
	private boolean offlineConfirmed = false;

	// Links to portal and to api
	private static final String WEB_PORTAL_URL = "https://mobile-portal.example/";
	private static final String API_HOST = "https://api.analytics.example/v1/";

	// Credentials for the api
	private String apiKey;
	private String apiSecret;

	// Game Namespace for your game
	private String gameNamespace;

	// Singleton instance!
	private volatile static SYNEDORConfig _instance;

	private SYNEDORConfig() {}

	public static SYNEDORConfig getConfig() {
		if (_instance == null) {
			synchronized(SYNEDORConfig.class) {
				if (_instance == null) {
					 _instance = new SYNEDORConfig();
				}
			}
		}
		return _instance; 
	}

	public String getApiKey() {
		return apiKey;
	}

	public String getApiSecret() {
		return apiSecret;
	}

	public String getApiUrl() {
		return API_HOST;
	}

	public String getWebPortalUrl() {
		return WEB_PORTAL_URL;
	}

	public String getNamespace() {
		return gameNamespace;
	}

	public String getPortalUri(String gameUserId, String gameUserToken) {
		return this.getPortalUri("", new HashMap<String,String>(), gameUserId, gameUserToken);
	}

	public String getPortalUri(String tabParam, HashMap<String, String> otherParams, String gameUserId, String gameUserToken) {
		// Values are URL-encoded, and a field that is still null appears as the text "null".
		String params_str = "?game_namespace="+Uri.encode(gameNamespace)+"&api_key="+Uri.encode(apiKey)+"&api_secret="+Uri.encode(apiSecret);
		if (gameUserId != null) {
			params_str += "&game_user_id=" + Uri.encode(gameUserId);
			// A token is added only alongside a user id.
			if (gameUserToken != null) {
				params_str += "&game_user_token=" + Uri.encode(gameUserToken);
			}
		}
		params_str += "&sdk_version=" + SYNEDOR.SDK_VERSION;
		// HashMap order is unspecified, so the extra parameters may appear in any order.
		for (String k:otherParams.keySet()) {
			params_str += "&"+Uri.encode(k)+"="+Uri.encode(otherParams.get(k));
		}
		// tabParam sits between the portal root and the query, so an empty tabParam targets the
		// root itself.
		return getWebPortalUrl()+tabParam+params_str;
	}

	public void setApiKey(String key) {
		apiKey = key;
	}

	public void setApiSecret(String secret) {
		apiSecret = secret;
	}
	
	public void setNamespace(String namespace) {
		gameNamespace = namespace;
	}

	/**
	* Sets whether the game has confirmed that the device is offline.
	* @param isConfirmed true if your game can determine that the user is offline
	*/
	public void setOfflineConfirmed(boolean isConfirmed) {
		offlineConfirmed = isConfirmed;
	}

	public boolean getOfflineconfirmed() {
		return offlineConfirmed;
	}
}
