/*
 * Exercises the ASExtension functions through an FREContext while a MockWebServer answers every
 * API call. setUp sends all OkHttp traffic to that server through an interceptor that rewrites
 * scheme, host and port but keeps path and query. It also clears static state by reflection and in
 * the shared config, so each test starts with no credentials and no factory instance. Tests then
 * read back recorded requests with take, the stored user from shared preferences, and started
 * activities from the application shadow, building portal and ad activities from their intents.
 */
package com.synedor.asextension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lifestreet.android.lsmsdk.InterstitialSlot;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.synedor.android.sdk.SYNEDOR;
import com.synedor.android.sdk.ads.InterstitialAdActivity;
import com.synedor.android.sdk.api.SYNEDORApi;
import com.synedor.android.sdk.config.SYNEDORConfig;
import com.synedor.android.sdk.portal.SYNEDORWebPortalInterface;
import com.synedor.android.sdk.portal.WebPortalActivity;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ASExtensionTest {
    /**
     * Base of every portal URL the extension builds; leaderboard pages add their path below it.
     */
    private static final String PORTAL = "https://mobile-portal.example/";
    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;
    private WebView webView;
    /**
     * Requests already taken from the server but not yet matched by take, kept so an earlier
     * arrival is not lost while a later one is sought.
     */
    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        // The API answers every request; a network auth with the user it authenticates.
        server.setDispatcher(new Dispatcher() {
            // Auth paths answer with user u2 and token t2, which the bridge test expects to
            // replace u1 and t1; every other path gets an empty JSON object.
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().contains("/users/auth/")
                        ? "{\"game_user_id\":\"u2\",\"game_user_token\":\"t2\"}" : "{}");
            }
        });
        server.start();
        OkHttpClient client = new OkHttpClient();
        // Rewrites each request to plain http on the mock server's host and port, so the https API
        // URLs reach it with their asserted path and query unchanged.
        client.interceptors().add(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().httpUrl()
                .newBuilder().scheme("http").host(server.getHostName()).port(server.getPort()).build()).build()));
        set(SYNEDORApi.class, "client", client);
        set(SYNEDORFactory.class, "instance", null);
        SYNEDORConfig config = SYNEDORConfig.getConfig();
        // The config comes from a static getter, so values set by an earlier test would remain;
        // clearing them lets the test before SetupGame find none.
        config.setApiKey(null);
        config.setApiSecret(null);
        config.setNamespace(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ASExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Works for static fields only, since field.set is given a null target.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Maps each value to an FREObject by its type; null, or any other type, becomes a null
     * argument, which is how OpenLeaderboard gets missing options.
     */
    private FREObject call(String name, Object... values) throws Exception {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < args.length; i++) {
            Object v = values[i];
            args[i] = v instanceof String ? FREObject.newObject((String) v)
                    : v instanceof Integer ? FREObject.newObject((Integer) v)
                    : v instanceof Double ? FREObject.newObject((Double) v)
                    : v instanceof Boolean ? FREObject.newObject((Boolean) v) : null;
        }
        return functions.get(name).call(context, args);
    }

    private SharedPreferences prefs() {
        // Mode 0 is private; this is the file from which the tests read userId and userToken.
        return activity.getSharedPreferences("DAT_LDLY_PREFS_DOE_SAYS_TOMCAT", 0);
    }

    /** The first request, as "METHOD path body", that holds the given text, in whatever order they came. */
    private String take(String text) throws Exception {
        // Scans the buffered requests first. At the end of the buffer it takes one more from the
        // server, waiting up to five seconds, so the loop ends only with a match or a failed
        // assertion.
        for (int i = 0; ; i++) {
            if (i == received.size()) {
                RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
                assertNotNull("no request with " + text, request);
                // Reading the body consumes it, so its text is buffered as "METHOD path body".
                received.add(request.getMethod() + " " + request.getPath() + " " + request.getBody().readUtf8());
            }
            if (received.get(i).contains(text)) {
                // Removing the match means each request satisfies only one take.
                return received.remove(i);
            }
        }
    }

    /** Starts the activity the last call started, and gives its intent's URL; keeps its WebView. */
    private String startPortal() {
        // Consumes the next started activity, so each startPortal pairs with the call that opened
        // it.
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebPortalActivity.class.getName(), intent.getComponent().getClassName());
        Activity portal = Robolectric.buildActivity(WebPortalActivity.class, intent).setup().get();
        // The WebView is the first child of the layout that is the content view's first child.
        ViewGroup layout = (ViewGroup) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) layout.getChildAt(0);
        assertEquals(intent.getStringExtra("BASE_URL"), shadowOf(webView).getLastLoadedUrl());
        return intent.getStringExtra("BASE_URL");
    }

    private SYNEDORWebPortalInterface bridge() throws Exception {
        // With auth true, SetupGame opens the portal, whose WebView exposes the bridge under the
        // name UnityInterface.
        call("SetupGame", "key", "secret", "MyGame", true);
        startPortal();
        return (SYNEDORWebPortalInterface) shadowOf(webView).getJavascriptInterface("UnityInterface");
    }

    /**
     * Auth true sends the user to the portal with credentials and sdk_version in the query. Auth
     * false instead creates a user id in preferences, then posts a game session start and PUTs the
     * user's location, both carrying that id.
     */
    @Test
    public void setupGameWithAuthOpensThePortalAndWithoutMakesAUser() throws Exception {
        call("SetupGame", "key", "secret", "MyGame", true);
        assertEquals(PORTAL + "?game_namespace=MyGame&api_key=key&api_secret=secret&sdk_version=0.4.4", startPortal());
        call("SetupGame", "key", "secret", "MyGame", false);
        String id = prefs().getString("userId", null);
        assertNotNull(id);
        assertTrue(take("/analytics/game_session_start").contains("\"uid\":\"" + id + "\""));
        assertTrue(take("/v1/games/MyGame/users/" + id + "/location").startsWith("PUT"));
    }

    @Test
    public void portalAndLeaderboardsOpenTheirUrls() throws Exception {
        call("SetupGame", "key", "secret", "MyGame", false);
        String query = "?game_namespace=MyGame&api_key=key&api_secret=secret&game_user_id=" + prefs().getString("userId", null);
        call("OpenPortal");
        assertEquals(PORTAL + query + "&sdk_version=0.4.4", startPortal());
        // Null options give the defaults scope global and time week. JSON with surrounding spaces
        // still parses, and its time day overrides the default.
        call("OpenLeaderboard", "score", null);
        assertEquals(PORTAL + "leaderboards/score" + query + "&sdk_version=0.4.4&scope=global&time=week", startPortal());
        call("OpenLeaderboard", "score", " {\"time\":\"day\"} ");
        assertEquals(PORTAL + "leaderboards/score" + query + "&sdk_version=0.4.4&scope=global&time=day", startPortal());
        // Malformed options open nothing, so no activity is started.
        call("OpenLeaderboard", "score", "{time");
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /**
     * Zero-valued sums, int or double, are not posted. Every other call is posted, with Replace
     * keyed "$rep" and the other kinds by their lower-cased names.
     */
    @Test
    public void eachStatIsPostedButNoZeroSum() throws Exception {
        call("SetupGame", "key", "secret", "MyGame", false);
        String uid = "{\"uid\":\"" + prefs().getString("userId", null) + "\",\"stats\":[{\"s\":{\"$";
        call("SubmitSumStatInt", "s", 0);
        call("SubmitSumStatDouble", "s", 0.0);
        for (String kind : new String[] {"Max", "Min", "Sum", "Replace"}) {
            String type = kind.equals("Replace") ? "rep" : kind.toLowerCase();
            call("Submit" + kind + "StatInt", "s", 7);
            assertTrue(take("/v1/stats").contains(uid + type + "\":7}}]"));
            call("Submit" + kind + "StatDouble", "s", 2.5);
            assertTrue(take("/v1/stats").contains(uid + type + "\":2.5}}]"));
        }
        // The stats array closes right after the max entry, so the zero $sum for c is left out of
        // the bulk post, and the comma shows more fields follow.
        call("SubmitBulkStats", "[{\"type\":\"$max\",\"namespace\":\"s\",\"value\":9},{\"type\":\"$sum\",\"namespace\":\"c\",\"value\":0}]");
        assertTrue(take("/v1/stats").contains(uid + "max\":9}}],"));
        // The pause lets any stray post arrive. The count is 2 from SetupGame (session start and
        // location) plus 9 stat posts (4 kinds times int and double, plus one bulk), so the zero
        // sums added none.
        Thread.sleep(300);
        assertEquals(2 + 9, server.getRequestCount());
    }

    @Test
    public void userUpdatesAndPurchasesArePosted() throws Exception {
        call("SetupGame", "key", "secret", "MyGame", false);
        // The trailing space closes the path in the "METHOD path body" form, so this matches the
        // user resource itself and not paths below it such as /location.
        String user = "/v1/games/MyGame/users/" + prefs().getString("userId", null) + " ";
        call("UpdateUserLevel", 4);
        assertTrue(take(user).endsWith("\"data\":{\"lvl\":4}}"));
        call("IdentifyUser", "p42");
        assertTrue(take(user).endsWith("\"data\":{\"aid\":\"p42\"}}"));
        call("SubmitAnalyticsGamePurchase", 0.99, "USD", "{\"item\":\"gems\"}");
        // This path has the namespace lower-cased, unlike the user paths above.
        String purchase = take("/v1/games/mygame/analytics/game_purchase");
        assertTrue(purchase.contains("\"amount\":0.99") && purchase.contains("\"currency\":\"USD\""));
        assertTrue(purchase.contains("\"metadata\":{\"item\":\"gems\"}"));
        // An integer amount is accepted, and null metadata leaves the field out of the body.
        call("SubmitAnalyticsGamePurchase", 5, "EUR", null);
        assertFalse(take("/analytics/game_purchase").contains("metadata"));
    }

    /**
     * Functions called before SetupGame throw IllegalArgumentException. initMe keeps the
     * credentials, and constructing SYNEDOR on the activity then opens the portal with them.
     */
    @Test
    public void callsBeforeSetupGameThrowButInitMeStoresTheCredentials() throws Exception {
        try {
            call("SubmitMaxStatInt", "s", 1);
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Must call SetupGame"));
        }
        call("initMe", "key", "secret", "MyGame");
        new SYNEDOR(activity);
        assertTrue(startPortal().contains("?game_namespace=MyGame&api_key=key&api_secret=secret&"));
    }

    @Test
    public void thePortalBridgeAuthenticatesLoadsAndCloses() throws Exception {
        SYNEDORWebPortalInterface bridge = bridge();
        // The auth callback's query sets userId and userToken in preferences.
        bridge.pushMessage("https://mobile-portal.example/synedor_auth_callback?game_user_id=u1&game_user_token=t1");
        assertEquals("u1", prefs().getString("userId", null));
        assertEquals("t1", prefs().getString("userToken", null));
        // The token is passed on still percent-encoded in the auth request, together with the
        // current user u1.
        bridge.pushMessage("/network_auth_token?network=fb&token=a%2Bb%2Fc%3D%26d");
        assertTrue(take("/users/auth/").startsWith("GET /v1/games/MyGame/users/auth/fb?api_key=key&api_secret=secret"
                + "&network_auth_token=a%2Bb%2Fc%3D%26d&game_user_id=u1 "));
        // The auth reply is handled off the test thread, so this polls up to 50 times at 100 ms
        // for the token t2 it stores.
        for (int i = 0; i < 50 && !"t2".equals(prefs().getString("userToken", null)); i++) {
            Thread.sleep(100);
        }
        assertEquals("u2", prefs().getString("userId", null));
        assertEquals("t2", prefs().getString("userToken", null));
        bridge.pushMessage("/network_auth_login?uri=" + URLEncoder.encode("https://login.example/?a=1&b=2", "utf-8"));
        // The login URI is decoded and loaded via the main looper, which must be idled before the
        // WebView is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://login.example/?a=1&b=2", shadowOf(webView).getLastLoadedUrl());
        // Preferences are cleared first to show that /close puts a user id back while it also
        // finishes the portal activity.
        prefs().edit().clear().commit();
        bridge.pushMessage("/close");
        assertNotNull(prefs().getString("userId", null));
        assertTrue(((Activity) webView.getContext()).isFinishing());
    }

    @Test
    public void theBridgeShowsAnInterstitialUntilItIsDismissed() throws Exception {
        SYNEDORWebPortalInterface bridge = bridge();
        bridge.pushMessage("/synedor_auth_callback?game_user_id=u1&game_user_token=t1");
        // Requests the ad for the authenticated user: an ad_requested post with uid u1, and an
        // InterstitialAdActivity intent carrying that user as UserID.
        bridge.pushMessage("/show_lsm_interstitial");
        assertTrue(take("/analytics/ad_requested").contains("\"uid\":\"u1\""));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("u1", intent.getStringExtra("UserID"));
        // Building the activity posts ad_shown, and dismissing the presented slot finishes it.
        Activity ad = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup().get();
        assertTrue(take("/analytics/ad_shown").contains("\"uid\":\"u1\""));
        assertFalse(ad.isFinishing());
        InterstitialSlot.dismissPresented();
        assertTrue(ad.isFinishing());
        // Left by back instead, the ad's slot is released with it and tells the dead activity nothing.
        ActivityController<InterstitialAdActivity> left = Robolectric.buildActivity(InterstitialAdActivity.class, intent).setup();
        left.pause().stop().destroy();
        InterstitialSlot.dismissPresented();
        assertFalse(left.get().isFinishing());
    }
}
