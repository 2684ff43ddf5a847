/*
 * Wraps the SDK's credential setup, user authentication, stat, user, analytics and
 * leaderboard-portal calls behind one object. Every constructor ends in init, which validates a
 * Context and the three credentials, writes the credentials into the shared SYNEDORConfig, creates
 * the portal and auth helpers, and starts authentication with this object as the callback. The
 * auth helper reports the user back through updateUser. The stat, user and purchase methods first
 * run initUserData, which copies the current user id and token from auth and creates an
 * unauthenticated user when auth has none. The portal methods build URLs from config plus auth's
 * current id and token.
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

/**
 * Container class for all SYNEDOR modules
 */
public class SYNEDOR implements SYNEDORUserAuthCallback {
    /**
     * setupGame and the credential constructors store keys through SYNEDORConfig.getConfig(), and
     * the Context-only constructors read them back from the same accessor.
     */
    private SYNEDORConfig config;
    /**
     * Created in init and used only by the portal and leaderboard methods.
     */
    private SYNEDORPortal portal;
    /**
     * Set in init before authentication starts, and set again in updateUser; initUserData throws
     * while it is false.
     */
    private boolean initialized = false;
    private Context context = null;
    /**
     * Cached copies of auth's id and token, refreshed on each initUserData call; null until the
     * first call.
     */
    private String userId = null;
    private String userToken = null;
    private SYNEDORUserAuth auth;

    public static final String SDK_VERSION = "0.4.4";

    /**
     * Reads credentials already stored in the shared config by setupGame or an earlier credential
     * constructor, and throws IllegalArgumentException if any is missing.
     */
    public SYNEDOR(Context c, boolean triggerAuth) {
        config = SYNEDORConfig.getConfig();
        this.initCredentials(c, triggerAuth);
    }

    /**
     * Same as SYNEDOR(c, true), so authentication is triggered straight away.
     */
    public SYNEDOR(Context c) {
        config = SYNEDORConfig.getConfig();
        this.initCredentials(c, true);
    }

    /**
     * Writes the given credentials into the shared config, replacing any stored by setupGame, then
     * authenticates immediately.
     */
    public SYNEDOR(Context c, String apiKey, String apiSecret, String namespace) {
        config = SYNEDORConfig.getConfig();
        this.init(c, apiKey, apiSecret, namespace, true);
    }

    public SYNEDOR(Context c, String apiKey, String apiSecret, String namespace, boolean triggerAuth) {
        config = SYNEDORConfig.getConfig();
        this.init(c, apiKey, apiSecret, namespace, triggerAuth);
    }

    /**
     * Stores credentials without a Context so that SYNEDOR(Context) can be built later. All nulls
     * are rejected before anything is written, so config is never left half-updated.
     */
    public static void setupGame(String apiKey, String apiSecret, String namespace) {
        if (apiKey == null) {
            throw new IllegalArgumentException("apiKey not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (apiSecret == null) {
            throw new IllegalArgumentException("apiSecret not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (namespace == null) {
            throw new IllegalArgumentException("namespace not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        SYNEDORConfig mConfig = SYNEDORConfig.getConfig();
        mConfig.setApiKey(apiKey);
        mConfig.setApiSecret(apiSecret);
        mConfig.setNamespace(namespace);
    }

    /**
     * Checks only that the shared config holds values; init then repeats the null checks and
     * writes the same values back before building portal and auth.
     */
    private void initCredentials(Context c, boolean triggerAuth) {
        if (c == null) {
            throw new IllegalArgumentException("Context cannot be null! Please provide application context!");
        }
        if (this.config.getApiKey() == null) {
            throw new IllegalArgumentException("apiKey not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (this.config.getApiSecret() == null) {
            throw new IllegalArgumentException("apiSecret not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        if (this.config.getNamespace() == null) {
            throw new IllegalArgumentException("namespace not initialized! Please run SYNEDOR(context, apiKey, apiSecret, namespace, triggerAuth) first!!!");
        }
        init(c, this.config.getApiKey(), this.config.getApiSecret(), this.config.getNamespace(), triggerAuth);
    }

    private void init(Context c, String apiKey, String apiSecret, String namespace, boolean triggerAuth) {
        if (c == null) {
            throw new IllegalArgumentException("Context cannot be null! Please provide application context!");
        }
        if (apiKey == null) {
            throw new IllegalArgumentException("apiKey cannot be null! Please provide your api key!");
        }
        if (apiSecret == null) {
            throw new IllegalArgumentException("apiSecret cannot be null! Please provide your api secret!");
        }
        if (namespace == null) {
            throw new IllegalArgumentException("namespace cannot be null! Please provide your game namespace!");
        }
        // Config is written only after all four checks pass, so a rejected call leaves earlier
        // credentials in place.
        this.context = c;
        this.config.setApiKey(apiKey);
        this.config.setApiSecret(apiSecret);
        this.config.setNamespace(namespace);

        this.portal = new SYNEDORPortal(context);
        // Passing this as the callback is what lets the auth helper call updateUser.
        this.auth = new SYNEDORUserAuth(this.context, this);

        // Set before authenticate so that an updateUser callback made during authenticate finds
        // initialized true and auth assigned, and initUserData does not throw.
        this.initialized = true;
        // authenticate and create new user if necessary
        this.auth.authenticate(triggerAuth);
    }

    /**
     * This is called from SYNEDORUserAuth to assign values to local vars
     * It is called once an authenticated user is found or an unathenticated user is created
     */
    @Override
    public void updateUser(String uid, String token) {
        // Fixed sentinel string; when both uid and token equal it, control goes to auth.z0mb13m0d3
        // and no session start or location update is posted.
        String error = "Z0M|313_P4|2|<3|2";
        if(error.equals(uid) && error.equals(token)) {
            auth.z0mb13m0d3(error);
        } else {
            // initUserData returns true only if auth already had a user id; if it had to create an
            // unauthenticated user it returns false, so the session start and location update are
            // skipped on that call.
            if(this.initUserData()) {
                // log a game session start
                new SYNEDORAnalyticsGameSessionStart().post(this.userId);
                // update user location lat lon
                new SYNEDORUser(this.userId).updateLocation();
            }
            this.initialized = true;
        }
    }
    
    
    /*
    * Leaderboard portal methods
	*/

    public void openPortal() {
        // Uses auth's id and token directly rather than initUserData, so no user is created here.
        String url = this.config.getPortalUri(auth.getUserId(), auth.getUserToken());
        this.portal.openWebPortal(url);
    }

    public void openLeaderboard(String statNamespace) {
        // An empty map makes the HashMap overload fill in scope "global" and time "week".
        HashMap<String, String> options = new HashMap<String, String>();
        this.openLeaderboard(statNamespace, options);
    }

    public void openLeaderboard(String statNamespace, String optionsJson) {
        HashMap<String, String> optionsMap = new HashMap<String, String>();
        try {
            // Every value is turned into a string, so {"scope":"friends","time":3} becomes scope
            // "friends" and time "3"; a nested object is kept as its JSON text.
            JSONObject jOptions = new JSONObject(optionsJson);
            Iterator<?> keys = jOptions.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String value = jOptions.get(key).toString();
                optionsMap.put(key, value);
            }
            this.openLeaderboard(statNamespace, optionsMap);
        } catch (JSONException e) {
            // A malformed string is logged and swallowed, and no leaderboard is opened.
            e.printStackTrace();
            Log.e("LDRLYSDK", "Error with options string!");
        }
    }

    public void openLeaderboard(String statNamespace, HashMap<String, String> options) {
        // A null or empty statNamespace throws IllegalArgumentException before options is read.
        if (statNamespace != null && statNamespace.length() > 0) {
            String scope = options.get("scope");
            String time = options.get("time");
            // handle defaults
            if (scope == null) {
                scope = "global";
            }
            if (time == null) {
                time = "week";
            }
            // replace supplied values with defaults
            options.put("scope", scope);
            options.put("time", time);
            // complete path off scope
            String portalPath = "leaderboards/" + statNamespace;
            // build url with options as query params
            String url = this.config.getPortalUri(portalPath, options, auth.getUserId(), auth.getUserToken());
            // open it!
            this.portal.openWebPortal(url);
        } else {
            throw new IllegalArgumentException("statNamespace must not be null or empty");
        }
    }
    /*
    * SYNEDORStats methods
	*/

    public void submitMaxStat(String name, int value) {
        // initUserData runs first so userId holds a user id, creating an unauthenticated user when
        // needed; its boolean result is ignored by every stat method.
        this.initUserData();
        new SYNEDORMaxStat(name).post(this.userId, value);
    }

    public void submitMaxStat(String name, double value) {
        this.initUserData();
        new SYNEDORMaxStat(name).post(this.userId, value);
    }

    public void submitMinStat(String name, int value) {
        this.initUserData();
        new SYNEDORMinStat(name).post(this.userId, value);
    }

    public void submitMinStat(String name, double value) {
        this.initUserData();
        new SYNEDORMinStat(name).post(this.userId, value);
    }

    public void submitReplaceStat(String name, int value) {
        this.initUserData();
        new SYNEDORReplaceStat(name).post(this.userId, value);
    }

    public void submitReplaceStat(String name, double value) {
        this.initUserData();
        new SYNEDORReplaceStat(name).post(this.userId, value);
    }

    public void submitSumStat(String name, int value) {
        this.initUserData();
        new SYNEDORSumStat(name).post(this.userId, value);
    }

    public void submitSumStat(String name, double value) {
        this.initUserData();
        new SYNEDORSumStat(name).post(this.userId, value);
    }

    public void submitBulkStats(SYNEDORStat[] stats) {
        // The whole array is posted in one call under the current user id.
        this.initUserData();
        SYNEDORBulkStat.post(this.userId, stats);
    }

    public void submitBulkStats(String statsJson) {
        this.initUserData();
        // The JSON string is handed to SYNEDORBulkStat as-is.
        SYNEDORBulkStat.post(this.userId, statsJson);
    }

    /*
    * Direct user API methods wrapped up here for internal use
	*/

    private void updateUserLocation() {
        this.initUserData();
        new SYNEDORUser(this.userId).updateLocation();
    }

    public void updateUserLevel(int level) {
        // The level goes to the current user, refreshed by initUserData just before.
        this.initUserData();
        new SYNEDORUser(this.userId).updateLevel(level);
    }

    public void identifyUser(String aliasID) {
        this.initUserData();
        // aliasID is attached to the current user id through updateAliasId.
        new SYNEDORUser(this.userId).updateAliasId(aliasID);
    }

    /*
    * SYNEDORAnalytics methods
	*/

    public void submitGamePurchase(double value, String currency) {
        this.initUserData();
        // Only the two required fields are sent; value is boxed as a Double under "amount".
        HashMap<String, Object> values = new HashMap<String, Object>(2);
        values.put("amount", value);
        values.put("currency", currency);
        SYNEDORAnalyticsGamePurchase purchase = new SYNEDORAnalyticsGamePurchase();
        purchase.post(this.userId, values);
    }

    public void submitGamePurchase(double value, String currency, String metadataJson) {
        // Values arrive as strings even though the map holds Object; if parsing fails the error is
        // logged, nothing is posted and initUserData is not called.
        HashMap<String, Object> metadataMap = new HashMap<String, Object>();
        try {
            JSONObject jMetadata = new JSONObject(metadataJson);
            Iterator<?> keys = jMetadata.keys();
            while (keys.hasNext()) {
                String k = (String) keys.next();
                String v = jMetadata.get(k).toString();
                metadataMap.put(k, v);
            }
            this.submitGamePurchase(value, currency, metadataMap);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("LDRLYSDK", "Error with options string!");
        }
    }

    public void submitGamePurchase(double value, String currency, HashMap<String, Object> metadata) {
        this.initUserData();
        // Amount and currency stay apart from the caller's metadata map, and both maps are passed
        // to post.
        HashMap<String, Object> requiredData = new HashMap<String, Object>(2);
        requiredData.put("amount", value);
        requiredData.put("currency", currency);
        SYNEDORAnalyticsGamePurchase purchase = new SYNEDORAnalyticsGamePurchase();
        purchase.post(this.userId, requiredData, metadata);
    }

    private void submitGameSessionStart() {
        this.initUserData();
        SYNEDORAnalyticsGameSessionStart session = new SYNEDORAnalyticsGameSessionStart();
        session.post(this.userId);
    }

    /**
     * Reads id and token from auth on every call, throws if init has not run, and creates an
     * unauthenticated user when auth has no id yet.
     */
    private boolean initUserData() {
        boolean gotId = true;
        this.userId = this.auth.getUserId();
        this.userToken = this.auth.getUserToken();

        if (this.initialized == false) {
            throw new IllegalArgumentException("Missing user ID, have you called SYNEDOR.init()?");
        } else if (this.initialized == true && this.userId == null) {
            // user asked not to pre authenticate, do it here instead
            this.auth.createUnauthenticatedUser();
            // Re-read after createUnauthenticatedUser so the callers post with the new id; gotId
            // stays false even when an id is now present.
            this.userId = this.auth.getUserId();
            this.userToken = this.auth.getUserToken();
            gotId = false;
        }
        return gotId;
    }
}
