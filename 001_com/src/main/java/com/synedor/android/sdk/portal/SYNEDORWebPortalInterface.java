/*
 * Bridges the portal web page to Java code: WebPortalActivity registers an instance on its
 * WebView, and the page calls pushMessage with a URL-like string whose path picks an action. A
 * message can close the activity, hand auth or network-login parameters to SYNEDORUserAuth, load a
 * decoded URL back into the same WebView, or post an ad-request event and start
 * InterstitialAdActivity. splitQuery builds the parameter map those branches read, and the context
 * must be the hosting Activity because the close branch casts it.
 */
package com.synedor.android.sdk.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.synedor.android.sdk.ads.InterstitialAdActivity;
import com.synedor.android.sdk.analytics.SYNEDORAnalyticsAdRequested;
import com.synedor.android.sdk.users.SYNEDORUserAuth;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// Interface that lets JavaScript in the portal WebView call into Java Android code.
public class SYNEDORWebPortalInterface {
    Context context;
    WebView webView;
    SYNEDORUserAuth auth;

    /**
     * One SYNEDORUserAuth is built per interface and is shared by every message branch.
     */
    SYNEDORWebPortalInterface(Context c, WebView w) {
        this.context = c;
        this.webView = w;
        this.auth = new SYNEDORUserAuth(c);
    }

    private void loadUrl(final String url) {
        // In order to display the URL in the same WebView that sent the message, we
        // have to set it from inside of a Runnable within the main looper.
        Handler mainHandler = new Handler(this.context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        };

        mainHandler.post(myRunnable);
    }

    /**
     * Takes the text after "?uri=" up to any later "?uri=", URL-decodes it as UTF-8 and loads it;
     * e.g. "/network_auth_login?uri=a%2Fb" loads "a/b".
     */
    private void parseAndLoadUri(String uri) {
        try {
            String decodedUri = URLDecoder.decode(uri.split("\\?uri=")[1], "utf-8");
            loadUrl(decodedUri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Methods callable from JavaScript must carry the @JavascriptInterface annotation
    @JavascriptInterface
    public void pushMessage(String str) {
        // Messages can come in from web page to call into this application via
        // "window.UnityInterface.pushMessage("callback")".
        // We need to check if str contains particular callbacks and then call Java code if so
        if (str.contains("/close")) {
            // This runs only when no user id is stored yet, so closing after a sign-in keeps the
            // existing user.
            if (auth.getUserId() == null) {
                auth.createUnauthenticatedUser();
            }

            ((Activity) this.context).finish();
        } else if (str.contains("/synedor_auth_callback")) {
            // Auth data is read from the query parameters of the message
            Map<String, String> params = splitQuery(str);

            // Missing parameters become empty strings rather than absent keys, so
            // handleAuthResponse receives all three keys.
            HashMap<String, String> userData = new HashMap<String, String>();
            userData.put("game_user_token", params.containsKey("game_user_token") ? params.get("game_user_token") : "");
            userData.put("game_user_id", params.containsKey("game_user_id") ? params.get("game_user_id") : "");
            userData.put("synedor_user_id", params.containsKey("synedor_user_id") ? params.get("synedor_user_id") : "");
            auth.handleAuthResponse(userData);
        } else if (str.contains("/network_auth_login") && str.contains("uri")) {
            parseAndLoadUri(str);
        } else if (str.contains("/network_auth_token") && str.contains("token")) {
            Map<String, String> params = splitQuery(str);
            HashMap<String, String> userData = new HashMap<String, String>(2);

            userData.put("network", params.containsKey("network") ? params.get("network") : "");
            userData.put("token", params.containsKey("token") ? params.get("token") : "");
            auth.networkAuthentication(userData);
        } else if (str.contains("/show_lsm_interstitial")) {
            // The ad-request event is posted with the current user id before the ad activity
            // starts, and the same id goes to that activity as the UserID extra.
            HashMap<String, Object> analyticsData = new HashMap<String,Object>(2);
            analyticsData.put("network_name", "lsm");
            new SYNEDORAnalyticsAdRequested().post(auth.getUserId(), analyticsData);

            Intent intent = new Intent(this.context, InterstitialAdActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("UserID", auth.getUserId());
            this.context.startActivity(intent);
        }
    }

    /**
     * Starts the ad activity without the UserID extra or the analytics event that the
     * /show_lsm_interstitial message sends, and the argument is not read.
     */
    @JavascriptInterface
    public void showInterstitialAd(String str) {
        Intent intent = new Intent(this.context, InterstitialAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        this.context.startActivity(intent);
    }

    /**
     * Decodes the pairs between the first and second '?' in order; e.g. "a?x=1&y=%20b" gives {x=1,
     * y= b}. With no '?' the map is empty, a repeated key keeps its last value, and an exception
     * is logged and the pairs parsed so far are returned.
     */
    public Map<String, String> splitQuery(String query) {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();

        try {
            String[] urlParts = query.split("\\?");

            if (urlParts.length >= 2) {
                String[] pairs = urlParts[1].split("&");
                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
        } catch (Exception e) {
            Log.e("SYNEDORWebPortalInterface", e.toString());
        }

        return query_pairs;
    }
}
