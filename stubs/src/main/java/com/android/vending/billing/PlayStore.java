// Stand-in for the Play Store's in-app billing service, which can't be had here.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain store: it sells the products its host adds and owns each purchase until it is consumed.
 * It answers unpaid: its purchase screen comes back RESULT_CANCELED, unless the host's payWith has
 * given it a private key, and then RESULT_OK with the purchase data signed by that key.
 */
public class PlayStore extends IInAppBillingService.Stub {
    /** The action of the purchase screen's intent, whose extras are the sku and the developer payload. */
    public static final String PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";
    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<String, String>();
    private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
    private PrivateKey key;
    private int orders;

    public PlayStore(Context context) {
        this.context = context;
    }

    /** Host side: sells a product, given as its details JSON (productId, type, price, ...). */
    public synchronized void addProduct(String details) throws JSONException {
        JSONObject product = new JSONObject(details);
        products.put(product.getString("productId"), product.toString());
    }

    /** Host side: from now on the purchase screen pays, signing with this key (null: unpaid). */
    public synchronized void payWith(PrivateKey key) {
        this.key = key;
    }

    /** Host side: what the purchase screen answers to the activity that opened it. */
    public synchronized ActivityResult answer(Intent screen) throws GeneralSecurityException, JSONException {
        if (key == null) {
            return new ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        String sku = screen.getStringExtra("sku");
        String data = new JSONObject().put("orderId", "GPA.0000-" + ++orders).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra("developerPayload"))
                .put("purchaseToken", "token-" + orders).toString();
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes());
        String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        owned.put(sku, new String[] {data, signed, "token-" + orders});
        return new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signed));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /** 4 for a product it doesn't sell, 7 for one that is owned, else 0 and the purchase screen. */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", !products.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0);
        if (bundle.getInt("RESPONSE_CODE") == 0) {
            Intent screen = new Intent(PURCHASE_SCREEN).setPackage("com.android.vending").putExtra("sku", sku)
                    .putExtra("developerPayload", developerPayload);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT));
        }
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** 0 when the token is one of an owned purchase, which is then no longer owned; else 8. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return 0;
            }
        }
        return 8;
    }
}
