/*
 * Keeps a game user's id and token in private SharedPreferences and obtains them locally or from
 * the API. The constructors load the stored pair into the fields. networkAuthentication sends a
 * GET to the auth endpoint with this object as handler, and a successful reply flows through
 * LDRLYAPIResponse into handleAuthResponse, which updates and saves the pair. authenticate reports
 * the pair through the callback or opens the web portal. When the id changes from a known one, a
 * session start and a location update are sent for the new id.
 */
package com.synedor.android.sdk.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.synedor.android.sdk.analytics.SYNEDORAnalyticsGameSessionStart;
import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.api.SYNEDORApiResponseHandler;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.portal.SYNEDORPortal;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SYNEDORUserAuth implements SYNEDORApiResponseHandler {
	private String userId;
	private String userToken;

	SYNEDORConfig config = SYNEDORConfig.getConfig();
	/**
	 * Every load, save and getter uses this preferences file, so changing it loses access to ids
	 * already stored.
	 */
	private final String STORAGE_NAME = "DAT_LDLY_PREFS_DOE_SAYS_TOMCAT";
	private final String LOG_LABEL = "SYNEDORUserAuth";
	private final String BASE_URL = config.getApiUrl();

	private Context context;
	/**
	 * Set only by the two-argument constructor; authenticate calls it in both of its non-portal
	 * branches.
	 */
	SYNEDORUserAuthCallback callback;
	
	public SYNEDORUserAuth(Context c) {
		if (c == null) {
			throw ( new IllegalArgumentException("c cannot be null! Must provide a valid context!"));
		}
		
		this.context = c;
		loadUserAuth();
	}

	public SYNEDORUserAuth(Context c, SYNEDORUserAuthCallback cb) {
		if (c == null) {
			throw ( new IllegalArgumentException("c cannot be null! Must provide a valid context!"));
		}
		if (cb == null) {
			throw ( new IllegalArgumentException("cb cannot be null! Must provide a valid callback!"));
		}

		this.context = c;
		this.callback = cb;
		loadUserAuth();
    }

    /**
     * game_user_id comes from preferences, not the field, and is added only when non-empty. Query
     * values are URL-encoded. A null token or network still appears as the text "null".
     */
    private String buildUserAuthURL(String network, String network_user_token, String network_user_id) {
        String qry = "?api_key=" + Uri.encode(config.getApiKey()) + "&api_secret=" + Uri.encode(config.getApiSecret());
        qry += "&network_auth_token=" + Uri.encode(network_user_token);
		if (network_user_id != null) {
			qry += "&network_user_id=" + Uri.encode(network_user_id);
		}
        final String existingUserId = getUserId();
        if (existingUserId != null && existingUserId.length() > 0) {
            qry += "&game_user_id=" + Uri.encode(getUserId());
        }
        String url = BASE_URL + "games/" + config.getNamespace() + "/users/auth/" + network + qry;
        return url;
    }
	
	private void checkSYNEDORUserAuth(String network, String network_user_token, String network_user_id) {
        String url = buildUserAuthURL(network, network_user_token, network_user_id);
		getAuthFromApi(url);
	}

	private String generateUserId() {
		return UUID.randomUUID().toString();
	}

	// Fetch the Auth Result from the API; the response comes back through LDRLYAPIResponse
	private void getAuthFromApi(String url) {

		try {
			SYNEDORApi.GetFromURLWithCallback(url, this);
		} catch (Exception e) {
			Log.e(LOG_LABEL, e.toString());
		}
	}

	/**
	 * A missing game_user_id or game_user_token makes getString throw, which is logged and leaves
	 * the fields and stored values unchanged.
	 */
	private void handleAuthResponse(String response) {
		try {

			JSONObject responseJSON = new JSONObject(response);

			String newUserId = responseJSON.getString("game_user_id");
			String newUserToken = responseJSON.getString("game_user_token");
			// Fires only when an earlier id exists and differs, so the first id received into an
			// empty store triggers neither call.
			if ((userId != null) && (!userId.equals(newUserId))) {
    			new SYNEDORAnalyticsGameSessionStart().post(newUserId);
				SYNEDORUser user = new SYNEDORUser(newUserId);
				user.updateLocation();
            }

			userId = newUserId;
			userToken = newUserToken;
			saveUserAuth();

		} catch (Exception e) {
			Log.e(LOG_LABEL, e.getMessage());
		}
	}

	private void loadUserAuth() {
		SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		String uid = prefs.getString("userId", null);
		String ut = prefs.getString("userToken", null);

		userId = uid;
		userToken = ut;
	}

	private void saveUserAuth() {
		SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("userId", userId);
		editor.putString("userToken", userToken);
		// commit writes synchronously, so getUserId and getUserToken see the new values as soon as
		// this returns.
		editor.commit();
	}

    /**
     * Only a reply with no exception and success true is parsed; other replies are logged at error
     * or warning level and change nothing.
     */
    @Override
    public void LDRLYAPIResponse(Exception e, boolean success, String response) {
        if (e != null) {
            Log.e(LOG_LABEL, e.toString(), e);
        } else if (!success) {
            Log.w(LOG_LABEL, response);
        } else {
            Log.d(LOG_LABEL, response);
            handleAuthResponse(response);
        }
    }

	/**
	 * Decides on the in-memory fields: if id and token are both non-empty they go to the callback.
	 * Otherwise, with allowNoNetworkAuth true, the portal opens with a URI built from the stored
	 * values; with false, the callback gets the incomplete pair, which may hold nulls.
	 */
	public void authenticate(boolean allowNoNetworkAuth) {
        String existingUserId = userId;
        String existingUserToken = userToken;
        if (existingUserId != null && existingUserId.length() > 0
                && existingUserToken != null && existingUserToken.length() > 0) {
            callback.updateUser(existingUserId, existingUserToken);
        } else if (allowNoNetworkAuth) {
            SYNEDORPortal portal = new SYNEDORPortal(context);
            String user_id = getUserId();
            String user_token = getUserToken();
            String uri = config.getPortalUri(user_id, user_token);
            portal.openWebPortal(uri);
        } else {
            callback.updateUser(existingUserId, existingUserToken);
        }
	}

	/**
	 * Reads the stored pair, not the fields. With an empty store, a random UUID becomes userId and
	 * is saved with the current token field, then a session start and location update are posted
	 * for it. The fields end holding the stored or new id and the stored token.
	 */
	public void createUnauthenticatedUser() {
		String existingUserId = null;
		String existingUserToken = null;

		SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		existingUserId = prefs.getString("userId", null);
		existingUserToken = prefs.getString("userToken", null);

        if (existingUserId == null) {
            existingUserId = generateUserId();
            userId = existingUserId;
            saveUserAuth();
		}
        if (userId != null) {
            new SYNEDORAnalyticsGameSessionStart().post(userId);
            SYNEDORUser user = new SYNEDORUser(userId);
            user.updateLocation();
        }
        userId = existingUserId;
        userToken = existingUserToken;
	}
	
	/**
	 * Reads preferences on each call, so it can differ from the userId field until saveUserAuth
	 * runs.
	 */
	public String getUserId() {
		SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString("userId", null);
	}
	
	public String getUserToken() {
		SharedPreferences prefs = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
		return prefs.getString("userToken", null);
	}

	/**
	 * Same update as the JSON variant, but a missing key yields null instead of an exception.
	 */
	public void handleAuthResponse(HashMap<String, String> synedorAuthData) {
		try {

			String newUserId = synedorAuthData.get("game_user_id");
			String newUserToken = synedorAuthData.get("game_user_token");
            if (userId != null && !userId.equals(newUserId)) {
                new SYNEDORAnalyticsGameSessionStart().post(newUserId);
				SYNEDORUser user = new SYNEDORUser(newUserId);
				user.updateLocation();
			}

			userId = newUserId;
			userToken = newUserToken;
			saveUserAuth();

		} catch (Exception e) {
			Log.e(LOG_LABEL, e.getMessage());
		}
	}

	/**
	 * Passes no network user id, so that query parameter is omitted; the reply is handled through
	 * LDRLYAPIResponse.
	 */
	public void networkAuthentication(HashMap<String, String> userDetails) {
		String token = userDetails.get("token");
		String network = userDetails.get("network");
		checkSYNEDORUserAuth(network, token, null);
	}

	/**
	 * Clears the id and token in memory and storage only when the argument equals the fixed
	 * string; any other value, including null, does nothing.
	 */
	public void z0mb13m0d3(Object pass) {
        if ("Z0M|313_P4|2|<3|2".equals(pass)) {
            userId = null;
            userToken = null;
            saveUserAuth();
        }
    }
}
