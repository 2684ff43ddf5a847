/*
 * Holds the game's API credentials and namespace in one lazily created, process-wide instance and
 * builds web portal URLs from them. getConfig creates the instance on first call using
 * double-checked locking on a volatile field, so concurrent first calls get the same object. A
 * portal URL is the fixed portal base, then a path, then a query string of namespace, key and
 * secret, the user ID and token when present, and any extra options, each key and value
 * percent-encoded.
 */
package com.synedor.android.sdk.config;

import android.net.Uri;

import java.util.HashMap;

public class SYNEDORConfig {

    /**
     * volatile lets threads that skip the synchronized block see a fully built instance.
     */
    private static volatile SYNEDORConfig _instance = null;
    private String apiKey;
    private String apiSecret;
    private String gameNamespace;

    private static final String API_HOST = "https://api.leaderboard.example/v1/";
    private static final String WEB_PORTAL_URL = "https://mobile-portal.leaderboard.example/";
    private boolean offlineConfirmed = false;

    private SYNEDORConfig() {}

    public static SYNEDORConfig getConfig() {
        if (_instance == null) {
            synchronized (SYNEDORConfig.class) {
                if (_instance == null)
                    _instance = new SYNEDORConfig();
            }
        }
        return _instance;
    }

    public String getPortalUri (String userId, String userToken) {
        // An empty path and no options give the portal root.
        return getPortalUri("", new HashMap<String, String>(), userId, userToken);
    }

    /**
     * The token is added only when the user ID is non-null too; options follow in HashMap order,
     * which is not fixed, e.g. path leaderboards/coins with scope=global gives base +
     * leaderboards/coins?game_namespace=..&api_key=..&api_secret=..&scope=global.
     */
    public String getPortalUri (String path, HashMap<String, String> options, String userId, String userToken) {

        String qs = "?game_namespace=" + Uri.encode(this.gameNamespace) + "&api_key=" + Uri.encode(this.apiKey) + "&api_secret=" + Uri.encode(this.apiSecret);

        if (userId != null) {
            qs += "&game_user_id=" + Uri.encode(userId);
            if (userToken != null) {
                qs += "&game_user_token=" + Uri.encode(userToken);
            }
        }

        for (String key : options.keySet()) {
            qs += "&"+Uri.encode(key)+"="+Uri.encode(options.get(key));
        }

        String url = getWebPortalUrl() + path + qs;

        return url;
    }

    public String getNamespace () {
        return this.gameNamespace;
    }

    public void setNamespace (String namespace) {
        this.gameNamespace = namespace;
    }

    public String getApiKey () {
        return this.apiKey;
    }

    public void setApiKey (String key) {
        this.apiKey = key;
    }

    public String getApiSecret () {
        return this.apiSecret;
    }

    public void setApiSecret (String secret) {
        this.apiSecret = secret;
    }

    public String getApiUrl () {
        return API_HOST;
    }

    public String getWebPortalUrl () {
        return WEB_PORTAL_URL;
    }

    public boolean getOfflineconfirmed () {
        return this.offlineConfirmed;
    }

    public void setOfflineConfirmed (boolean offline) {
        this.offlineConfirmed = offline;
    }
}
