/*
 * Runs the purchases extension end to end through its FREContext functions under Robolectric. The
 * PlayStore object from AirHost acts as the billing service, and a local HTTP server acts as the
 * order verifier. Tests call functions through call, then use await to wait for the status events
 * the extension dispatches, matched by code in dispatch order. store.payWith signs purchases with
 * the key pair whose public half SetupPurchases receives, so a purchase signed with another key
 * comes back unverified. The server saves the orders it is sent in sent, saves the purchases file
 * as it stood at that moment in stored, and answers with every order id, so each order it is sent
 * counts as verified.
 */
package com.galrovex.splintr.ane.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.os.Looper;
import android.text.TextUtils;

import air.com.galrovex.PFGrassRoots.AirHost;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.PlayStore;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesExtensionTest {
    /**
     * The one product in the store, in relaxed JSON; GetProductInfo reports it as price 0.99,
     * which is 990000 micros over 1,000,000.
     */
    private static final String SMALL = "{productId: gems_small, type: inapp, price: '$0.99', price_amount_micros: 990000,"
            + " price_currency_code: USD, title: Gems, description: '20 gems'}";
    /**
     * A fresh RSA pair for each test: the Base64 public key goes to SetupPurchases, and the
     * private key signs purchases through store.payWith.
     */
    private KeyPair keys;
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;
    private PlayStore store;
    private HttpServer server;
    /**
     * These are written on the server's thread and read on the test thread, hence volatile. sent
     * holds the decoded orders parameter, and stored holds the purchases file as it was when that
     * request arrived.
     */
    private volatile String sent;
    private volatile String stored;
    /**
     * Indexes of status events that await has already returned; the event list only grows, so the
     * indexes stay valid and each event is handed out once.
     */
    private final Set<Integer> taken = new HashSet<Integer>();

    @Before
    public void setUp() throws Exception {
        // Clears the static manager so an instance from a previous test does not carry into this
        // one.
        PurchasesManager._instance = null;
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new PurchasesExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
        store = AirHost.installStore();
        store.addProduct(SMALL);
        // The game's verification server: it verifies every order it is sent.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the system pick a free port, which setupPurchases reads back. The
        // handler reads the purchases file first, so stored shows what was persisted before
        // verification could change it.
        server.createContext("/", exchange -> {
            stored = new String(Files.readAllBytes(activity.getFileStreamPath("purchases").toPath()));
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                // "orders=" is seven characters, so substring(7) is the URL-encoded JSON; a
                // request without that parameter leaves sent at its earlier value.
                sent = pair.startsWith("orders=") ? URLDecoder.decode(pair.substring(7), "UTF-8") : sent;
            }
            try {
                JSONObject orders = new JSONObject(sent);
                // The body is the order ids joined by commas; for a single order keyed order-1 it
                // is just "order-1", which later shows up as verifiedIds.
                byte[] ids = TextUtils.join(",", (Iterable<String>) orders::keys).getBytes();
                exchange.sendResponseHeaders(200, ids.length);
                exchange.getResponseBody().write(ids);
            } catch (JSONException e) {
                // Unparseable orders get a 400, and -1 tells HttpServer there is no body.
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Packs test values the way AIR passes them. A String[] becomes an FREArray filled by
     * appending at its current length, an Integer becomes an int object, and anything else is cast
     * to String, so other types throw ClassCastException.
     */
    private FREObject call(String name, Object... args) throws Exception {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                FREArray array = FREArray.newArray(0);
                for (String item : (String[]) args[i]) {
                    array.setObjectAt(array.getLength(), FREObject.newObject(item));
                }
                objects[i] = array;
            } else {
                objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
            }
        }
        return functions.get(name).call(context, objects);
    }

    /** The next status event of this code, once the main looper and the background work bring it. */
    private String await(String code) throws Exception {
        // Tries up to 300 rounds of 10 ms, about three seconds. Idling the main looper first runs
        // work posted to the main thread, and the sleep gives background threads time to dispatch.
        for (int round = 0; round < 300; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String[]> events = context.getStatusEvents();
            for (int i = 0; i < events.size(); i++) {
                // taken.add is false for an event already returned, so a second await for the same
                // code moves on to the next such event.
                if (events.get(i)[0].equals(code) && taken.add(i)) {
                    return events.get(i)[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No " + code + " event");
    }

    private String setupPurchases() throws Exception {
        String key = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        // The context "/" on the server matches this path; the handler looks for orders in the
        // query that follows the question mark.
        call("SetupPurchases", key, "1.4.2", "http://127.0.0.1:" + server.getAddress().getPort() + "/verify?");
        // The setup event's level is JSON, and its response field holds the result code;
        // loadProductInfo expects "0".
        return new JSONObject(await("setup")).getString("response");
    }

    private void loadProductInfo() throws Exception {
        assertEquals("0", setupPurchases());
        assertTrue(call("LoadProductInfo", new String[] {"gems_small"}, "player-1").getAsBool());
        assertEquals("0", await("inventory"));
    }

    /** Buys gems_small: PurchaseActivity opens the purchase screen, and the store answers it. */
    private JSONObject purchase() throws Exception {
        // Request code 7 must match the one handed to callOnActivityResult below.
        call("PurchaseProduct", "gems_small", 7, "player-1");
        ShadowApplication application = shadowOf(activity.getApplication());
        // The first started activity is PurchaseActivity, and the next one is the store's buy
        // screen, which store.answer turns into a result.
        PurchaseActivity screen = Robolectric.buildActivity(PurchaseActivity.class, application.getNextStartedActivity()).setup().get();
        ActivityResult result = store.answer(application.getNextStartedActivity());
        shadowOf(screen).callOnActivityResult(7, result.getResultCode(), result.getResultData());
        // Takes the first unclaimed purchase event, which may belong to an earlier PurchaseProduct
        // call.
        return new JSONObject(await("purchase"));
    }

    /**
     * With the store's service removed, setup reports 3, and the load, purchase and consume calls
     * that follow each report 8000 in their events.
     */
    @Test
    public void setupWithoutTheStoreFailsAndLaterCallsReport8000() throws Exception {
        shadowOf(activity.getPackageManager()).removeService(new ComponentName("com.android.vending", PlayStore.class.getName()));
        assertEquals("3", setupPurchases());
        call("LoadProductInfo", new String[] {"gems_small"}, "player-1");
        assertEquals("8000", await("inventory"));
        call("PurchaseProduct", "gems_small", 7, "player-1");
        assertEquals("8000", new JSONObject(await("purchase")).getString("response"));
        call("ConsumeProduct", "gems_small");
        assertEquals("8000", new JSONObject(await("consume")).getString("response"));
    }

    @Test
    public void productInfoComesFromTheStore() throws Exception {
        loadProductInfo();
        // An empty SKU list is refused at once with false.
        assertFalse(call("LoadProductInfo", new String[0], "player-1").getAsBool());
        // The cast stops varargs from spreading the array into two String arguments. The unknown
        // gems_huge leaves a null slot in the result.
        FREArray info = (FREArray) call("GetProductInfo", (Object) new String[] {"gems_small", "gems_huge"});
        assertEquals("{sku=gems_small, type=inapp, price=0.99, priceString=$0.99, currencyCode=USD, title=Gems,"
                + " description=20 gems, unconsumed=false}", info.getObjectAt(0).toString());
        assertNull(info.getObjectAt(1));
    }

    /**
     * The store is never paid. The second PurchaseProduct, made inside purchase while the first is
     * still open, is reported as running, and the first then ends canceled.
     */
    @Test
    public void anUnpaidPurchaseIsCanceledAndASecondOneMeanwhileIsRunning() throws Exception {
        loadProductInfo();
        call("PurchaseProduct", "gems_small", 7, "player-1");
        assertEquals("running", purchase().getString("status"));
        assertEquals("canceled", new JSONObject(await("purchase")).getString("status"));
    }

    @Test
    public void aPaidPurchaseIsStoredVerifiedAndReported() throws Exception {
        loadProductInfo();
        // Signing with the private half of the key passed to setup makes the purchase verify.
        store.payWith(keys.getPrivate());
        JSONObject purchase = purchase();
        assertEquals("success", purchase.getString("status"));
        String id = purchase.getString("identifier");
        // stored was read when the server got the request, so the purchase was already in the
        // file, keyed by its identifier, before verification went out; the orders sent equal that
        // file.
        assertEquals(purchase.getString("token"), new JSONObject(stored).getJSONObject(id).getString("token"));
        assertEquals(new JSONObject(stored).toString(), new JSONObject(sent).toString());
        JSONObject verify = new JSONObject(await("verify"));
        assertEquals("success " + id + " 0", verify.getString("status") + " " + verify.getString("verifiedIds") + " " + verify.getInt("ordersRemaining"));
        // After the server confirms the order, it is dropped from the file, which leaves an empty
        // object.
        assertEquals("{}", new String(Files.readAllBytes(activity.getFileStreamPath("purchases").toPath())));
    }

    @Test
    public void aBadlySignedPurchaseIsUnverified() throws Exception {
        loadProductInfo();
        // An unrelated fresh key signs this purchase, so its signature does not match the public
        // key given at setup.
        store.payWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        assertEquals("unverified", purchase().getString("status"));
    }

    @Test
    public void consumeProductConsumesWhatIsOwnedOnly() throws Exception {
        loadProductInfo();
        store.payWith(keys.getPrivate());
        purchase();
        // gems_large was never bought, so consuming it reports 9000.
        call("ConsumeProduct", "gems_large");
        assertEquals("9000", new JSONObject(await("consume")).getString("response"));
        call("ConsumeProduct", "gems_small");
        assertEquals("success", new JSONObject(await("consume")).getString("status"));
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void aPurchaseOwnedFromBeforeIsConsumedAndVerified() throws Exception {
        store.payWith(keys.getPrivate());
        // This buys directly from the store before setup, with a payload carrying identifier
        // order-1, so the extension only meets it later as an owned item.
        PendingIntent screen = store.getBuyIntent(3, "", "gems_small", "inapp", "{requestCode: 7, identifier: order-1}")
                .getParcelable("BUY_INTENT");
        store.answer(shadowOf(screen).getSavedIntent());
        loadProductInfo();
        // The owned gems_small is verified under the identifier from its payload and then
        // consumed, which empties the store's purchase list.
        call("VerifyInterruptedPurchases", (Object) new String[] {"gems_small"});
        assertEquals("order-1", new JSONObject(await("verify")).getString("verifiedIds"));
        assertTrue(store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void logPurchaseLogsItsMessage() throws Exception {
        call("LogPurchase", "bought gems_small");
        assertEquals("bought gems_small", ShadowLog.getLogsForTag("NativePurchaser LOG:").get(0).msg);
    }
}
