/*
 * Wraps the billing service's binder in setup, purchase, query and consume calls, each of which
 * reports through one of the listener interfaces. startSetup has to finish connecting before any
 * other call, since the rest use mService, which only onServiceConnected sets. A purchase runs in
 * two halves: launchPurchaseFlow opens the store's screen and keeps the listener and request code,
 * and handleActivityResult must be given the activity's result to finish it. Inventory queries
 * fill an Inventory from owned purchases and, when asked, product details; dispose unbinds and
 * drops any pending purchase listener.
 */
package com.galrovex.splintr.ane.purchases.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to Google Play's in-app billing service, API version 3. Queries and consumes run on a
 * thread of their own and answer their listener on the UI thread; the async flag is set while
 * one runs, or while a purchase flow waits for its result. Each purchase's data must carry a
 * signature that the public key verifies (SHA1withRSA).
 */
public class IabHelper {
	/**
	 * Codes from zero up come from the billing service; the negative codes below are produced by
	 * this helper for failures on its own side.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	/**
	 * Every request and every Purchase built in this class uses this one item type.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	private static final String TAG = "IabHelper";

	private final Context mContext;
	private final String mSignatureBase64;
	private final Activity mActivity;
	private String mClientVersion;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Volatile because worker threads clear it while other threads read it through
	 * checkAsyncInProgress.
	 */
	private volatile boolean mAsyncInProgress = false;
	/**
	 * handleActivityResult takes only results carrying this code, and only while a listener is
	 * still pending.
	 */
	private int mRequestCode;
	/**
	 * Non-null only while a launched purchase flow awaits its result; handleActivityResult clears
	 * it before answering, so a second result for the same flow is ignored.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	// The activity is the one whose UI thread the listeners are answered on.
	public IabHelper(Context ctx, String base64PublicKey, Activity activity) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
		mActivity = activity;
	}

	/**
	 * The version is only written into startSetup's log line; nothing else reads it.
	 */
	public void setClientVersion(String clientVersion) {
		mClientVersion = clientVersion;
	}

	// Binds the billing service; without one, or without in-app billing, setup fails.
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Log.d(TAG, "Starting in-app billing setup, client version " + mClientVersion);
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// No match means no package offers the bind action, so setup answers at once with code 3
		// and binds nothing.
		if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Stored before the support check, so mService is set even when the listener then
				// hears of an error.
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// 3 is the billing API version, passed in every service call in this class.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any answer other than 0, such as 3 when version 3 is not supported or -1001
				// after a RemoteException, reaches the listener as a failure.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		// Binding is asynchronous: startSetup returns before the listener runs, so callers must
		// wait for the listener before making other calls.
		mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void dispose() {
		// Guarded because setup can return before binding, leaving no connection to unbind.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public boolean checkAsyncInProgress() {
		return mAsyncInProgress;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	// Opens the store's purchase screen; handleActivityResult takes its result.
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Set before the service call; each failure path below clears it, while a launched screen
		// leaves it set until handleActivityResult.
		mAsyncInProgress = true;
		IabResult result;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				// Request code and listener are stored only once the service answers OK, so a
				// refused sku leaves no pending flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The store's answer does not come back here but through the activity's result,
				// which must reach handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Clears what the OK path stored if startIntentSenderForResult then threw, so a later
		// result is not taken as this flow's.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	// Returns false for a result that is not the purchase flow's.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no pending flow, means the result is not this helper's and
		// is left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any branch, so each flow answers its listener only once.
		mPurchaseListener = null;
		flagEndAsync();
		// Missing data counts as a bad response (-1002); a missing RESPONSE_CODE extra defaults to
		// 0, which reads as OK.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		// Checked in order: user cancel, any other non-OK result code, a non-OK response code, and
		// only then the signed purchase data.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			// A signature that fails, or that cannot be checked at all, gives -1003 and no
			// Purchase.
			if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
				return true;
			}
			try {
				// Building the Purchase throws only on malformed JSON, which becomes -1002.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(ITEM_TYPE_INAPP, purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	// Owned purchases whose signature fails are left out; skus are those asked for and those owned.
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener, final String userId) {
		Log.d(TAG, "Querying inventory for user " + userId);
		// Set on the calling thread, so checkAsyncInProgress reports busy even before the worker
		// starts.
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				int response;
				try {
					// Details are fetched only when the owned purchases came back OK and they were
					// asked for; otherwise the first failing code stands.
					response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
						response = querySkuDetails(inv, moreSkus);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Inventory refresh successful." : "Error refreshing inventory.");
				// Cleared on the worker before the listener is posted, so the listener can start
				// another operation.
				flagEndAsync();
				// The inventory reaches the listener even on failure, holding whatever was added
				// before the error.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through owned purchases: each page may carry a continuation token, and the loop ends
	 * when it is null or empty, so a first page with a token and a second without make two calls.
	 * A non-OK page returns its code at once, though purchases already added stay in the
	 * Inventory.
	 */
	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++) {
				// Data and signature lists pair by index; a purchase whose signature fails is
				// skipped, not reported as an error.
				if (verify(data.get(i), signatures.get(i))) {
					inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i)));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Asks for details of the owned skus plus moreSkus without duplicates: owned [a] with moreSkus
	 * [a, b] sends [a, b].
	 */
	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		ArrayList<String> skus = new ArrayList<String>(inv.getAllOwnedSkus(ITEM_TYPE_INAPP));
		for (String sku : moreSkus) {
			if (!skus.contains(sku)) {
				skus.add(sku);
			}
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return response;
		}
		// Each entry is one product's details JSON; a parse error escapes as JSONException and
		// becomes -1002 in queryInventoryAsync.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * Wraps one purchase in a list; its listener gets the first and only result.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		consumeAsync(Collections.singletonList(purchase), listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consumeAsync(purchases, null, listener);
	}

	/**
	 * Consumes the purchases in turn on one worker thread; a failure on one does not stop the
	 * rest, and results line up with purchases by index.
	 */
	private void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
			final OnConsumeMultiFinishedListener multiListener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					int response;
					try {
						// The purchase token names what to consume; an answer of 0 means it was
						// consumed.
						response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
					} catch (RemoteException e) {
						response = IABHELPER_REMOTE_EXCEPTION;
					}
					results.add(new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
				}
				// Cleared once every consume has answered, before the listeners are posted to the
				// UI thread.
				flagEndAsync();
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each public overload passes exactly one listener, so only one of these
						// two branches runs.
						if (singleListener != null) {
							singleListener.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multiListener != null) {
							multiListener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	// True when the public key verifies the signature over the purchase data.
	private boolean verify(String purchaseData, String signature) {
		try {
			// Any exception here, such as bad Base64 or a null input, lands in the catch below and
			// counts as a failed check.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signature covers the purchase data's bytes exactly as received, taken in the
			// default charset.
			sig.update(purchaseData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Purchase signature could not be verified: " + e);
			return false;
		}
	}
}
