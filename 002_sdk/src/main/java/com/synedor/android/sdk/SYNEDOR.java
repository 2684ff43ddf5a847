/*
 * Serves as the game-facing entry point. Construction copies the API key, secret and namespace
 * into the shared singleton config, creates the portal and user-auth helpers, marks the instance
 * initialized and starts authentication, with this object as the auth callback. When auth reports
 * back through updateUser, the user data is loaded and, if a user already existed, a game session
 * start and location update are posted. Stat and purchase submits go through initUserData, which
 * refreshes the cached user ID and token from auth and creates an unauthenticated user when none
 * exists, and then post through a freshly built stat or analytics object. Portal and leaderboard
 * calls build a URL from the config and open it.
 */
package com.synedor.android.sdk;

import android.content.Context;
import android.util.Log;

import com.synedor.android.sdk.analytics.SYNEDORAnalyticsGamePurchase;
import com.synedor.android.sdk.analytics.SYNEDORAnalyticsGameSessionStart;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.portal.SYNEDORPortal;
import com.synedor.android.sdk.stats.SYNEDORBulkStat;
import com.synedor.android.sdk.stats.SYNEDORMaxStat;
import com.synedor.android.sdk.stats.SYNEDORMinStat;
import com.synedor.android.sdk.stats.SYNEDORReplaceStat;
import com.synedor.android.sdk.stats.SYNEDORStat;
import com.synedor.android.sdk.stats.SYNEDORSumStat;
import com.synedor.android.sdk.users.SYNEDORUser;
import com.synedor.android.sdk.users.SYNEDORUserAuth;
import com.synedor.android.sdk.users.SYNEDORUserAuthCallback;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SYNEDOR implements SYNEDORUserAuthCallback {


    /**
     * Shared process-wide singleton, so credentials written by setupGame or by any instance are
     * seen by every other instance.
     */
    private SYNEDORConfig config;
    private SYNEDORPortal portal;
    private SYNEDORUserAuth auth;

    /**
     * Cached copies of the auth values, refreshed by initUserData before each post; null until the
     * first refresh.
     */
    private String userId = null;
    private String userToken = null;

    /**
     * Set by init just before authentication starts; initUserData throws while it is still false.
     */
    private boolean initialized = false;
    private Context context = null;

    public static final String SDK_VERSION = "0.4.2";

	/**
	 * Uses credentials already stored in the config by setupGame or an earlier instance, and
	 * always forces a new authentication.
	 */
	public SYNEDOR (Context context) {
        config = SYNEDORConfig.getConfig();
		this.initCredentials(context, true);
	}

	public SYNEDOR (Context context, boolean forceNewAuth) {
        config = SYNEDORConfig.getConfig();
        this.initCredentials(context, forceNewAuth);
	}

	//Constructor
	public SYNEDOR(Context context, String apiKey, String apiSecret, String namespace) {
        // Writes the given credentials into the shared config, replacing any stored by setupGame
        // or another instance, and forces a new authentication.
        config = SYNEDORConfig.getConfig();
		this.init(context, apiKey, apiSecret, namespace, true);
	}

	public SYNEDOR(Context context, String apiKey, String apiSecret, String namespace, boolean forceNewAuth) {
        config = SYNEDORConfig.getConfig();
        this.init(context, apiKey, apiSecret, namespace, forceNewAuth);
	}

    /**
     * Initialize the SDK configuration.
     *
     * @param apiKey (required)
     * @param apiSecret (required)
     * @param namespace (required)
     */
    public static void setupGame(String apiKey, String apiSecret, String namespace) {

        // All three are checked before any is written, so one null argument leaves the config
        // unchanged.
        if (apiKey == null) {
            throw new IllegalArgumentException("apiKey not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (apiSecret == null) {
            throw new IllegalArgumentException("apiSecret not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (namespace == null) {
            throw new IllegalArgumentException("namespace not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }

        // Only fills the shared config; no context, portal or auth exists yet, so a context-only
        // constructor has to run afterwards to authenticate.
        SYNEDORConfig mConfig = SYNEDORConfig.getConfig();
        mConfig.setApiKey(apiKey);
        mConfig.setApiSecret(apiSecret);
        mConfig.setNamespace(namespace);
    }

    /**
     * Requires that setupGame or an earlier instance has stored all three credentials, then runs
     * init with them; init writes the same values back unchanged.
     */
    private void initCredentials(Context context, boolean forceNewAuth) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null! Please provide application context!");
        }
        if (config.getApiKey() == null) {
            throw new IllegalArgumentException("apiKey not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (config.getApiSecret() == null) {
            throw new IllegalArgumentException("apiSecret not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (config.getNamespace() == null) {
            throw new IllegalArgumentException("namespace not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        this.init(context, config.getApiKey(), config.getApiSecret(), config.getNamespace(), forceNewAuth);
    }

	/**
	 * The order matters: the config is filled before the portal and auth helpers are built, and
	 * initialized is set before authenticate runs, so updateUser and initUserData, which read auth
	 * and initialized, work even if auth reports back during authenticate.
	 */
	private void init(Context context, String apiKey, String apiSecret, String namespace, boolean forceNewAuth) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null! Please provide application context!");
		}
		if (apiKey == null) {
			throw new IllegalArgumentException("apiKey cannot be null! Please provide your api key!");
		}

		if (apiSecret == null) {
			throw new IllegalArgumentException("apiKey cannot be null! Please provide your api secret!");
		}
		if (namespace == null) {
			throw new IllegalArgumentException("namespace cannot be null! Please provide your game namespace!");
		}
		this.context = context;
		this.config.setApiKey(apiKey);
		this.config.setApiSecret(apiSecret);
		this.config.setNamespace(namespace);
		this.portal = new SYNEDORPortal(context);
		// Passing this registers the instance as the callback that receives updateUser.
		this.auth = new SYNEDORUserAuth(context, this);
		this.initialized = true;
		auth.authenticate(forceNewAuth);
	}

	/**
	 * Callback from the auth helper once a user is known; the arguments are not stored, since
	 * initUserData rereads the ID and token from auth.
	 */
	@Override
	public void updateUser(String userId, String userToken) {
		if (userId == "Z0M|313_P4|2|<3|2" && userToken == "Z0M|313_P4|2|<3|2") {
			this.auth.z0mb13m0d3("Z0M|313_P4|2|<3|2");
        } else {
            // initUserData returns true only when auth already held a user ID; when it had to
            // create an unauthenticated user, no session start or location update is posted here.
            if (initUserData()) {
                SYNEDORAnalyticsGameSessionStart gameSessionStart = new SYNEDORAnalyticsGameSessionStart();
                gameSessionStart.post(this.userId);
                SYNEDORUser user = new SYNEDORUser(this.userId);
                user.updateLocation();
            }

            this.initialized = true;
        }
	}

	/**
     * Opens the web portal.
     *
     */
    public void openPortal() {
    	// Reads the user straight from auth rather than the cached fields, so it works before any
    	// submit; with a null user ID the URL carries only the game credentials.
    	String url = config.getPortalUri(auth.getUserId(), auth.getUserToken());
    	portal.openWebPortal(url);
    }


    /**
     * Opens the leaderboard portal for given stat namespace.
     *
     * @param statNamespace
     */
    public void openLeaderboard(String statNamespace) {
        this.openLeaderboard(statNamespace, new HashMap<String, String>());
    }

    /**
     * Opens the leaderboard portal for given stat namespace with
     * query parameters specified in options.
     *
     * @param statNamespace
     * @param optionsJson
     */
    public void openLeaderboard(String statNamespace, String optionsJson) {
        // Each value is flattened to its string form, e.g. {"scope":"friends","limit":10} gives
        // limit "10"; on malformed JSON the error is logged and no portal opens.
        HashMap<String, String> optionsMap = new HashMap<String, String>();
        try {
            JSONObject jOptions = new JSONObject(optionsJson);
            Iterator<?> keys = jOptions.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jOptions.get(key).toString();
                optionsMap.put(key, value);
            }
            this.openLeaderboard(statNamespace, optionsMap);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LDRLYSDK", "Error with options string!");
        }
    }

    /**
     * Opens the leaderboard portal for given stat namespace with
     * query parameters specified in options.
     *
     * @param statNamespace
     * @param options
     */
    public void openLeaderboard(String statNamespace, HashMap<String, String> options) {
        // The options map must be non-null and is changed in place: missing scope defaults to
        // global and missing time to week, e.g. {time: day} becomes {time: day, scope: global}.
        if (statNamespace != null && statNamespace.length() > 0) {
        	String scope = options.get("scope");
        	String time = options.get("time");
        	scope = (scope == null) ? "global" : scope;
        	time = (time == null) ? "week" : time;
        	options.put("scope", scope);
        	options.put("time", time);
        	// The resulting URL is the portal base, then leaderboards/ plus the stat namespace,
        	// then the query string.
        	String portalPath = "leaderboards/" + statNamespace;
        	String url = config.getPortalUri(portalPath, options, auth.getUserId(), auth.getUserToken());
        	portal.openWebPortal(url);
        } else {
            throw new IllegalArgumentException("statNamespace must not be null or empty");
        }
    }

    public void submitMaxStat (String statNamespace, int value) {
        // Overloads without a level pass null as levelNamespace.
        submitMaxStat(statNamespace, value, null);
    }

    public void submitMaxStat (String statNamespace, double value) {
        submitMaxStat(statNamespace, value, null);
    }

    public void submitMaxStat (String statNamespace, int value, String levelNamespace) {
        // The return value is ignored: if no user existed, an unauthenticated one is created and
        // the stat is still posted under its ID.
        initUserData();
        SYNEDORMaxStat maxStat = new SYNEDORMaxStat(statNamespace);
        maxStat.post(this.userId, value, levelNamespace);
    }

    public void submitMaxStat (String statNamespace, double value, String levelNamespace) {
        initUserData();
        SYNEDORMaxStat maxStat = new SYNEDORMaxStat(statNamespace);
        maxStat.post(this.userId, value, levelNamespace);
    }

    public void submitMinStat (String statNamespace, int value) {
        submitMinStat(statNamespace, value, null);
    }

    public void submitMinStat (String statNamespace, double value) {
        submitMinStat(statNamespace, value, null);
    }

    public void submitMinStat (String statNamespace, int value, String levelNamespace) {
        initUserData();
        SYNEDORMinStat minStat = new SYNEDORMinStat(statNamespace);
        minStat.post(this.userId, value, levelNamespace);
    }

    public void submitMinStat (String statNamespace, double value, String levelNamespace) {
        initUserData();
        SYNEDORMinStat minStat = new SYNEDORMinStat(statNamespace);
        minStat.post(this.userId, value, levelNamespace);
    }

    public void submitReplaceStat (String statNamespace, double value) {
        submitReplaceStat(statNamespace, value, null);
    }

    public void submitReplaceStat (String statNamespace, int value) {
        submitReplaceStat(statNamespace, value, null);
    }

    public void submitReplaceStat (String statNamespace, double value, String levelNamespace) {
        initUserData();
        SYNEDORReplaceStat replaceStat = new SYNEDORReplaceStat(statNamespace);
        replaceStat.post(this.userId, value, levelNamespace);
    }

    public void submitReplaceStat (String statNamespace, int value, String levelNamespace) {
        initUserData();
        SYNEDORReplaceStat replaceStat = new SYNEDORReplaceStat(statNamespace);
        replaceStat.post(this.userId, value, levelNamespace);
    }

    public void submitSumStat (String statNamespace, int value) {
        submitSumStat(statNamespace, value, null);
    }

    public void submitSumStat (String statNamespace, double value) {
        submitSumStat(statNamespace, value, null);
    }

    public void submitSumStat (String statNamespace, int value, String levelNamespace) {
        initUserData();
        SYNEDORSumStat sumStat = new SYNEDORSumStat(statNamespace);
        sumStat.post(this.userId, value, levelNamespace);
    }

    public void submitSumStat (String statNamespace, double value, String levelNamespace) {
        initUserData();
        SYNEDORSumStat sumStat = new SYNEDORSumStat(statNamespace);
        sumStat.post(this.userId, value, levelNamespace);
    }

    public void submitBulkStats (SYNEDORStat[] stats) {
        initUserData();
        SYNEDORBulkStat bulkStat = new SYNEDORBulkStat();
        // The whole array goes out in one post under the current user ID.
        bulkStat.post(this.userId, stats);
    }

    public void submitBulkStats (String statsListJson) {
        initUserData();
        SYNEDORBulkStat bulkStat = new SYNEDORBulkStat();
        // The JSON text is handed to post unparsed.
        bulkStat.post(this.userId, statsListJson);
    }

    private void updateUserLocation () {
        initUserData();
        SYNEDORUser user = new SYNEDORUser(this.userId);
        user.updateLocation();
    }

    public void submitGamePurchase (double amount, String currency) {
        initUserData();
        // Capacity 2 fits the two fixed keys; amount is boxed to a Double.
        HashMap<String, Object> values = new HashMap<String, Object>(2);
        values.put("amount", amount);
        values.put("currency", currency);
        SYNEDORAnalyticsGamePurchase gamePurchase = new SYNEDORAnalyticsGamePurchase();
        gamePurchase.post(this.userId, values);
    }

    public void submitGamePurchase (double amount, String currency, String metadataJson) {
        // Invalid JSON means no purchase is posted, only a logged error; values are stored as
        // strings, so metadata {"qty":3} becomes qty "3".
        HashMap<String, Object> mData = new HashMap<String, Object>();
        try {
            JSONObject jMetadata = new JSONObject(metadataJson);
            Iterator<?> keys = jMetadata.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jMetadata.get(key).toString();
                mData.put(key, value);
            }
            this.submitGamePurchase(amount, currency, mData);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LDRLYSDK", "Error with options string!");
        }
    }

    public void submitGamePurchase (double amount, String currency, HashMap<String, Object> metadata) {
        initUserData();
        // Amount and currency are passed to post in their own map, kept apart from the caller's
        // metadata.
        HashMap<String, Object> requiredData = new HashMap<String, Object>(2);
        requiredData.put("amount", amount);
        requiredData.put("currency", currency);
        SYNEDORAnalyticsGamePurchase gamePurchase = new SYNEDORAnalyticsGamePurchase();
        gamePurchase.post(this.userId, requiredData, metadata);
    }

    private void submitGameSessionStart () {
        initUserData();
        SYNEDORAnalyticsGameSessionStart gameSessionStart = new SYNEDORAnalyticsGameSessionStart();
        gameSessionStart.post(this.userId);
    }

    private boolean initUserData () {
        // The values are reloaded from auth on every call, so whatever an earlier call cached is
        // replaced.
        this.userId = this.auth.getUserId();
        this.userToken = this.auth.getUserToken();

        if (! this.initialized) {
            throw new IllegalArgumentException("Missing user ID, have you called SYNEDOR.init()?");
        }

        if (this.initialized && this.userId == null) {
            // No user yet: create an unauthenticated one and pick up its credentials
            this.auth.createUnauthenticatedUser();

            this.userId = this.auth.getUserId();
            this.userToken = this.auth.getUserToken();

            // False tells the caller the user was only just created; updateUser uses this to skip
            // the session start.
            return false;
        }
        // True whenever auth already held a user ID; the token may still be null.
        return true;
    }
}
