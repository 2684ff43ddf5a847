/*
 * Runs in-app billing through IabHelper and reports results to the PurchasesContext as status
 * events ("setup", "inventory", "purchase", "consume", "verify", "error"), each carrying a JSON
 * string. One shared instance comes from instance(), and init() must run first, because the
 * methods that reach _helper or _context rely on it. queryInventory fills the long-lived
 * inventory. purchase() opens PurchaseActivity, which calls back into activityStartPurchase and
 * handlePurchaseResult. Successful or leftover purchases are written as orders into a private
 * "purchases" file keyed by identifier and sent through verifyOrders; verified ids are later
 * removed by recieveVerifiedPurchases. The flags _purchaseStarted and _hasInventory carry state
 * between these asynchronous callbacks.
 */
package com.galrovex.splintr.ane.purchases;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galrovex.splintr.ane.purchases.util.IabHelper;
import com.galrovex.splintr.ane.purchases.util.IabResult;
import com.galrovex.splintr.ane.purchases.util.Inventory;
import com.galrovex.splintr.ane.purchases.util.Purchase;
import com.galrovex.splintr.ane.purchases.util.SkuDetails;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all five IabHelper listener interfaces, so this one object is passed as the callback
 * to startSetup, queryInventoryAsync, launchPurchaseFlow and consumeAsync.
 */
public class PurchasesManager implements IabHelper.OnIabSetupFinishedListener,
		IabHelper.QueryInventoryFinishedListener,
		IabHelper.OnIabPurchaseFinishedListener,
		IabHelper.OnConsumeFinishedListener,
		IabHelper.OnConsumeMultiFinishedListener {

	/**
	 * Created on the first instance() call and reused after that.
	 */
	protected static PurchasesManager _instance = null;
	private static String TAG = "purchases.PurchasesManager";

	/**
	 * Null until init(), and set back to null when setup fails; the null checks below treat null
	 * as not initialised and answer with response 8000.
	 */
	protected IabHelper _helper = null;
	/**
	 * Supplies the Activity used for file storage and starting PurchaseActivity, and receives
	 * every status event.
	 */
	protected PurchasesContext _context = null;

	// FOR VERFICATION
	public Inventory inventory;
	protected String verificationUrl;
	/**
	 * Sent with each verification request, together with _userId and the orders document.
	 */
	private String _clientVersion;

	// FOR LAUNCHING PURCHASE REQUEST
	protected PurchaseActivity _activity;
	/**
	 * Payload of the pending "purchase" event; notifyClient adds ordersRemaining to it and
	 * dispatches it.
	 */
	protected JSONObject _returnObj;
	/**
	 * _sku, _purchaseRequestCode and _userId are kept between purchase() and
	 * activityStartPurchase, because the billing flow is launched later from PurchaseActivity.
	 */
	protected String _sku;
	protected int _purchaseRequestCode;
	protected String _userId;
	protected int _setupBillingResponse;
	/**
	 * Blocks a second purchase(); it is cleared only in the branch of endPurchase taken when no
	 * PurchaseActivity is held.
	 */
	protected boolean _purchaseStarted = false;

	/**
	 * True only after a successful inventory query; verifyInterruptedPurchases uses it to choose
	 * between scanning the inventory and querying it first.
	 */
	protected boolean _hasInventory = false;
	/**
	 * Set while checkForUnconsumedPurchases handles leftover purchases; cleared by endPurchase and
	 * recieveVerifiedPurchases.
	 */
	protected boolean _isHandlingUnverified = false;

	/**
	 * Protected so that callers go through instance() or a subclass.
	 */
	protected PurchasesManager() {
	};

	/**
	 * Lets a caller preset the payload that the next notifyClient call dispatches.
	 */
	public void setReturnObj(JSONObject returnObj) {
		_returnObj = returnObj;
	}

	/**
	 * Sends an "error" event with the err, stackTrace, subSource and location fields. If building
	 * or dispatching that event throws, a second event reports the new exception with location
	 * "sendError"; a failure there is only logged.
	 */
	public void sendError(String reason, String stack, String subSource,
			String function) {
		try {
			JSONObject returnObj = new JSONObject();
			returnObj.put("err", reason);
			returnObj.put("stackTrace", stack);
			returnObj.put("subSource", subSource);
			returnObj.put("location", function);
			_context.dispatchStatusEventAsync("error", returnObj.toString());
			
		} catch (Exception ex) {
			try {
				JSONObject errObj = new JSONObject();
				errObj.put("err", "Exception");
				errObj.put("stackTrace", Log.getStackTraceString(ex));
				errObj.put("subSource", "");
				errObj.put("location", "sendError");
				_context.dispatchStatusEventAsync("error", errObj.toString());
			} catch (Exception ex1) {
				Log.d(TAG, "sendError: error: " + ex1);
			}
		}
	}

	public static PurchasesManager instance() {
		if (_instance == null) {
			_instance = new PurchasesManager();
		}
		return _instance;
	}

	/**
	 * The first call builds the helper and an empty Inventory, then starts asynchronous setup,
	 * whose result arrives in onIabSetupFinished as a "setup" event. Later calls keep the existing
	 * helper and key and answer with an immediate "setup" response "0". Only the first call hands
	 * clientVersion to the helper, but every call overwrites the stored client version and
	 * verification URL.
	 */
	public void init(PurchasesContext ctx, String base64PublicKey,
			String clientVersion, String verificationUrl) {
		_context = ctx;
		if (_helper == null) {
			_helper = new IabHelper(_context.getActivity().getBaseContext(),
					base64PublicKey, _context.getActivity());
			_helper.setClientVersion(clientVersion);
			inventory = new Inventory();
			_helper.startSetup(this);
		} else {// _helper != null
			JSONObject returnObject = new JSONObject();
			try {
				returnObject.put("response",
						String.valueOf(0)); // 0: OK
				_context.dispatchStatusEventAsync("setup",
						returnObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		this._clientVersion = clientVersion;
		this.verificationUrl = verificationUrl;
		Log.d(TAG, "Verification URL is " + this.verificationUrl);
		Log.d(TAG, "version 2.0.1_r3");
	}

	// IabHelper.OnIabSetupFinishedListener
	@Override
	public void onIabSetupFinished(IabResult result) {
		// After a failed setup the helper is disposed and nulled, so later calls take the
		// not-initialised branches until init() builds a new one; the "setup" event is sent either
		// way, with the response code and message.
		if (!result.isSuccess()) {
			_helper.dispose();
			_helper = null;
			Log.d(TAG, "onIabSetupFinished Failed: " + result.getMessage());
		}
		
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("response", String.valueOf(result.getResponse()));
			returnObject.put("message", result.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		_context.dispatchStatusEventAsync("setup", returnObject.toString());
	}

	/**
	 * Stores userId for later verification requests and clears _hasInventory until the callback
	 * sets it again; with no helper the client gets an "inventory" event of 8000 plus an error
	 * event.
	 */
	public void queryInventory(List<String> skus, String userId) {
		if (_helper != null) {
			_userId = userId;
			_hasInventory = false;
			// query asynchronously
			_helper.queryInventoryAsync(true, skus, this, userId);
		} else {
			_context.dispatchStatusEventAsync("inventory",
					String.valueOf(8000));
			// null exception, manually recovering with sendError
			sendError("Null Exception", "IabHelper is null", "", "queryInventory");

		}
	}

	// IabHelper.QueryInventoryFinishedListener
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// A failed query dispatches nothing and leaves _hasInventory false; on success the results
		// are merged into the shared inventory before the flag is set.
		if (result.isSuccess()) {
			inventory.merge(inv);

			_context.dispatchStatusEventAsync("inventory",
					String.valueOf(result.getResponse()));

			_hasInventory = true;
		}
	}

	/**
	 * The scan runs only when the inventory is already known. Otherwise it re-queries with the
	 * last user id, and the scan happens only on a later call once _hasInventory is true; with no
	 * stored user id nothing is sent at all.
	 */
	public void verifyInterruptedPurchases(List<String> skus) {
		Log.d(TAG, "verifyInterruptedPurchases: with skus: " + skus);
		if (_hasInventory) {
			checkForUnconsumedPurchases(inventory);
		} else {
			if (_userId != null) {
				queryInventory(skus, _userId);
			}
		}
	}

	/**
	 * Each owned "inapp" purchase is queued for consumption and recorded as an order in the stored
	 * document, and it is erased from the local inventory before verification. The method then
	 * consumes if anything was found, else verifies leftover stored orders, else notifies the
	 * client directly.
	 */
	private void checkForUnconsumedPurchases(Inventory inv) {
		_isHandlingUnverified = true;
		List<String> ownedSKUList = inv.getAllOwnedSkus("inapp");
		List<Purchase> unconsumedPurchaseList = new ArrayList<Purchase>();

		Log.d(TAG, "checkForUnconsumedPurchases() running");

		JSONObject orders = new JSONObject();
		try {
			// If reading fails, orders stays the empty object created above, and the writes below
			// then save only the entries added during this scan.
			orders = readStoredOrders();
		} catch (IOException ex) {
			sendError("IOException", Log.getStackTraceString(ex), "",
					"getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try IOException: " + ex);
		} catch (JSONException ex) {
			sendError("JSONException", Log.getStackTraceString(ex), "",
					"getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try JSONException: " + ex);
		} catch (Exception ex) {
			sendError("Exception", Log.getStackTraceString(ex), "",
					"getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try Exception: " + ex);
		}

		// get all SKUs that we own
		for (String ownedSku : ownedSKUList) {
			Purchase ownedPurchase = inv.getPurchase(ownedSku);

			if (ownedPurchase != null) {// returns null if SKU is not owned

				Log.d(TAG, "checkForUnconsumedPurchases() added owned item "
						+ ownedPurchase.getOrderId());

				// add to unconsumed list
				unconsumedPurchaseList.add(ownedPurchase);

				// add to orders to be verified
				String identifier = null;
				try {
					// The identifier comes from the developer payload and falls back to the order
					// id when the payload has no identifier field. If the payload is not JSON,
					// identifier stays null, so no order entry is stored, although the purchase is
					// still queued for consumption.
					String payload = ownedPurchase.getDeveloperPayload();
					JSONObject extraData = new JSONObject(payload);
					identifier = extraData.optString("identifier");
					if (identifier == "" && ownedPurchase.getOrderId() != "") {
						identifier = ownedPurchase.getOrderId();
					}
					extraData.optString("userId");
				} catch (Exception exc) {
					sendError("Exception", Log.getStackTraceString(exc),
							"getDeveloperPayload", "onIabPurchaseFinished");
				}

				if (identifier != null) {
					try {
					// If the inventory has no details for this sku, the exception is only logged
					// and no order entry is added; cost and revenue are both taken from getPrice.
					SkuDetails skuDetails = inv.getSkuDetails(ownedSku);

					JSONObject orderInfo = new JSONObject();
					orderInfo.put("sku", ownedSku);
					orderInfo.put("token", ownedPurchase.getToken());
					orderInfo.put("currency", skuDetails.getCurrencyCode());
					orderInfo.put("cost", skuDetails.getPrice());
					orderInfo.put("revenue", skuDetails.getPrice());
					orderInfo.put("transactionId", ownedPurchase.getOrderId());
					orderInfo.put("identifier", identifier);

					// Keyed by identifier, so scanning the same purchase again overwrites its
					// entry rather than adding a duplicate.
					orders.put(identifier, orderInfo);

					// remove from inventory before verification succeeds
					inventory.erasePurchase(ownedSku);

					} catch (Exception ex) {
						Log.d(TAG, "checkForUnconsumedPurchases: try Exception: " + ex);
					}
				}

				try {
					// The whole document is rewritten after each owned sku, so the file reflects
					// every entry gathered so far.
					writeStoredOrders(orders);
				} catch (IOException ex) {
					sendError("IOException", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + ex);
				} catch (JSONException ex) {
					sendError("JSONException", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				} catch (Exception ex) {
					sendError("Exception", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				}
			}
		}

		// if at least one unconsumed purchase, consume them asynchronously;
		// onConsumeMultiFinished() then verifies the stored orders
		if (unconsumedPurchaseList.size() > 0) {
			Log.d(TAG, "checkForUnconsumedPurchases() remaining purchases = "
					+ unconsumedPurchaseList.size());
			// consume all unconsumedPurchaseList asynchronously
			_helper.consumeAsync(unconsumedPurchaseList, this);
		} else if (orders != null && orders.length() > 0) {
			Log.d(TAG,
					"checkForUnconsumedPurchases() remaining orders document items = "
							+ orders.length());
			// Stored entries stay in the file until recieveVerifiedPurchases deletes them, so
			// orders left from earlier runs are resent here even when nothing new is owned.
			verifyOrders(_userId, _clientVersion, orders);
		} else {
			// Nothing to consume or verify: the client gets the "purchase" event, with
			// ordersRemaining read from the file.
			notifyClient();
		}
	}

	/**
	 * Records the sku, request code and user, then opens PurchaseActivity; the billing flow itself
	 * starts when that activity calls activityStartPurchase. A call made while a purchase is
	 * running gets a "purchase" event with status "running" and leaves the stored values
	 * unchanged.
	 */
	public void purchase(String sku, int requestCode, String userId) {
		if (_helper != null) { // if init called previously
			if (!_purchaseStarted) {
				_sku = sku;
				_purchaseRequestCode = requestCode;
				_userId = userId;

				_purchaseStarted = true;
				Intent intent = new Intent(_context.getActivity(), PurchaseActivity.class);
				_context.getActivity().startActivity(intent);
			} else {
				JSONObject returnObject = new JSONObject();
				try {
					returnObject.put("status", "running");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "there is already a purchase running");
				_context.dispatchStatusEventAsync("purchase", returnObject.toString());
			}
		} else { // if init not called previously
			purchaseNoInitFailure();
		}
	}

	public void activityStartPurchase(PurchaseActivity act) {
		// Kept so that endPurchase can finish this activity.
		_activity = act;
		if (_helper == null) {
			purchaseNoInitFailure();
		} else {
			JSONObject extraData = new JSONObject();
			// The developer payload carries the request code and a fresh random identifier.
			// onIabPurchaseFinished, onConsumeFinished and checkForUnconsumedPurchases read it
			// back to key stored orders and match results to the request. For example, requestCode
			// 42 is echoed as "requestCode": 42 in the later "purchase" and "consume" events.
			String purchaseidentifier = java.util.UUID.randomUUID().toString();
			try {
				extraData.put("requestCode", _purchaseRequestCode);
				extraData.put("identifier", purchaseidentifier);
			} catch (JSONException e) {
			}
			
			_helper.launchPurchaseFlow(act, _sku, _purchaseRequestCode, this,
					extraData.toString());
		}
	}
	// returns true if the helper handled the result
	public boolean handlePurchaseResult(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result to the helper, which calls onIabPurchaseFinished for its
		// own request; with no helper the failure is reported through purchaseNoInitFailure and
		// false is returned.
		boolean result;
		if (_helper != null) {
			result = _helper.handleActivityResult(requestCode, resultCode, data);
		} else {
			purchaseNoInitFailure();
			result = false;
		}
		
		return result;
		
	}

	/**
	 * Builds the "purchase" payload. It is "canceled" when the result says so; when no Purchase
	 * came back, the status is mapped from the response code. A success stores the order and
	 * starts verification, and the client notification is held back until verification succeeds;
	 * every other outcome notifies at once.
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		Log.d(TAG, "onIabPurchaseFinished: " + result.getResponse());
		
		int requestCode = 0;
		String identifier = "";
		if (info != null) {
			// Added before verification so that consumeProduct can find the purchase by sku.
			inventory.addPurchase(info);
			try {
				String payload = info.getDeveloperPayload();
				JSONObject extraData = new JSONObject(payload);
				// getInt throws when requestCode is missing, which skips reading the identifier:
				// requestCode stays 0, identifier stays "", and an error event is sent.
				requestCode = extraData.getInt("requestCode");
				identifier = extraData.optString("identifier");
				if (identifier == "" && info.getOrderId() != "") {
					identifier = info.getOrderId();
				}
			} catch (Exception ex) {
				sendError("Exception", Log.getStackTraceString(ex),
						"getDeveloperPayload", "onIabPurchaseFinished");
			}
		}
		
		JSONObject returnObj = new JSONObject();
		boolean notifyClientImmediately = true;
		try {
			returnObj.put("requestCode", requestCode);
			returnObj.put("identifier", identifier);
			returnObj.put("response", String.valueOf(result.getResponse()));
			returnObj.put("message", String.valueOf(result.getMessage()));
			
			// Checked before the null-info case, so a canceled result always reports "canceled"
			// whatever the response code.
			if (result.isCanceled()) {
				returnObj.put("sku", _sku);
				returnObj.put("status", "canceled");
			} else if (info == null) {
				// there is something wrong - could be caused by having already bought something with the same sku
				returnObj.put("sku", _sku);
				switch (result.getResponse()) {
				
				case -1005: // user cancelled
					returnObj.put("status", "canceled");
					break;
				case -1003:
					returnObj.put("status", "unverified");
					break;
				case 7: // item already owned
					// "owned" is reported only when an earlier inventory query loaded details for
					// this sku and its type is "inapp"; unknown skus and other types are reported
					// as "failure".
					SkuDetails skuDetails = inventory.getSkuDetails(_sku);
					if (skuDetails == null || !skuDetails.getType().equals("inapp")) {
						
						returnObj.put("status", "failure");
					} else {
						returnObj.put("status", "owned");
					}
					break;
				default:
					returnObj.put("status", "failure");
					break;
				}
			} else { // purchase successful
				returnObj.put("status", "success");

				String orderId = info.getOrderId();
				String sku = info.getSku();
				String token = info.getToken();

				returnObj.put("identifier", identifier);
				returnObj.put("transactionId", orderId);
				returnObj.put("sku", sku);
				returnObj.put("token", token);

				// JSON order document for storage. key: identifier, val: orderInfo
				JSONObject orders = new JSONObject();
				try {
					// Earlier unverified entries are loaded so that the rewrite below keeps them
					// beside the new order.
					orders = readStoredOrders();
				} catch (IOException ex) {
					sendError("IOException", Log.getStackTraceString(ex),
							"FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try IOException: " + ex);
				} catch (Exception ex) {
					sendError("Exception", Log.getStackTraceString(ex),
							"FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try Exception: " + ex);
				}

				// Needs the sku's details from a prior inventory query; if they are missing, the
				// exception is caught below and the result becomes "failure".
				SkuDetails skuDetails = inventory.getSkuDetails(sku);
				JSONObject orderInfo = new JSONObject();
				orderInfo.put("sku", sku);
				orderInfo.put("token", token);
				orderInfo.put("currency", skuDetails.getCurrencyCode()); 
				orderInfo.put("cost", skuDetails.getPrice());
				orderInfo.put("revenue", skuDetails.getPrice());
				orderInfo.put("transactionId", orderId);
				orderInfo.put("identifier", identifier);

				orders.put(identifier, orderInfo);

				try {
					writeStoredOrders(orders);
				} catch (IOException ex) {
					sendError("IOException", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + ex);
				} catch (JSONException ex) {
					sendError("JSONException", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				} catch (Exception ex) {
					sendError("Exception", Log.getStackTraceString(ex),
							"FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				}

				orders.put(identifier, orderInfo);
				// The request carries every stored order, not just this one, so earlier unverified
				// orders are sent again alongside it.
				verifyOrders(_userId, _clientVersion, orders);
				// _returnObj keeps the success payload; recieveVerifiedPurchases dispatches it
				// through notifyClient when a verification succeeds.
				notifyClientImmediately = false;
			}
		} catch (Exception ex) {
			// notifyClientImmediately becomes false only as the last step of the success branch,
			// so any exception lands here with it still true and the "failure" result is sent
			// right away.
			Log.d(TAG, "onIabPurchaseFinished: error: " + ex);
			sendError("Exception", Log.getStackTraceString(ex), "", "onIabPurchaseFinished");
			try {
				returnObj.put("status", "failure");
				returnObj.put("sku", _sku);
				returnObj.put("requestCode", _purchaseRequestCode);
				returnObj.put("identifier", identifier);
			} catch (JSONException e) {
				Log.d(TAG, "onIabPurchaseFinished: error: " + e);
			}
		}
		_returnObj = returnObj;
		if (notifyClientImmediately) {
			notifyClient();
		}
	}

	/**
	 * With an activity held, this finishes it and tells the helper that its async operation has
	 * ended, leaving _sku and _purchaseStarted set. With no activity, it resets those fields so
	 * that purchase() can start again.
	 */
	public void endPurchase() {
		_isHandlingUnverified = false;
		if (_activity != null) {
			_activity.finish();
			_activity = null;
			if (_helper != null) {
				_helper.flagEndAsync();
			}
		} else {
			_sku = null;
			_purchaseRequestCode = 0;
			_purchaseStarted = false;
		}
	}

	/**
	 * Sends userId, platform "android", the orders JSON and the client version through URLRequest,
	 * with this object passed as its handler; an empty document is only logged and is still sent.
	 */
	protected void verifyOrders(final String userId, final String clientVersion, JSONObject orders) {
		if (orders.length() == 0) Log.d(TAG, "ERROR - verifyOrders: trying to verify an empty orders list");
		URLRequest urlRequest = new URLRequest();
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("userId", userId);
		urlParams.put("platform", "android");
		urlParams.put("orders", orders.toString());
		urlParams.put("clientVersion", clientVersion);
		urlRequest.setData(urlParams, this, false);
		urlRequest.execute();
	}

	/**
	 * ordersRemaining is read from the file at dispatch time, and endPurchase runs before the
	 * event is queued. _returnObj is not cleared afterwards, so a later call with no new result
	 * repeats the earlier fields with a fresh count.
	 */
	public void notifyClient () {
		if (_returnObj == null) {
			_returnObj = new JSONObject();
		}
		try {
			_returnObj.put("ordersRemaining", checkForOrdersRemaining());
			endPurchase();
			Log.d(TAG, "notifyClient: purchase ended");
			_context.dispatchStatusEventAsync("purchase", _returnObj.toString());
			Log.d(TAG, "notifyClient: context dispatched");
		} catch (Exception ex) {
			sendError("Exception", Log.getStackTraceString(ex), "", "notifyClient");
		}
	}

	/**
	 * With a true result and a list, the listed ids are deleted from the file and a "verify"
	 * success is sent with the ids joined by commas, so ["a","b"] becomes "a,b". notifyClient
	 * follows only when the helper has no async operation running. Otherwise a "verify" failure is
	 * sent and the purchase is ended, with no "purchase" event.
	 */
	public void recieveVerifiedPurchases(Boolean result, List<String> verifiedIds) {
		_isHandlingUnverified = false;
		if (result && verifiedIds != null) {
			deleteStoredPurchases(verifiedIds);
			JSONObject returnObj = new JSONObject();
			try {
				returnObj.put("status", "success");
				returnObj.put("verifiedIds", TextUtils.join(",", verifiedIds));
				returnObj.put("ordersRemaining", getStoredOrderCount());
			} catch (JSONException ex) {

			}
			this._context.dispatchStatusEventAsync("verify", returnObj.toString());
			if (!_helper.checkAsyncInProgress()) {
				notifyClient();
			}

		} else {
			JSONObject returnObj = new JSONObject();
			try {
				returnObj.put("status", "failure");
				returnObj.put("verifiedIds", "");
				returnObj.put("ordersRemaining", getStoredOrderCount());
			} catch (JSONException ex) {

			}
			this._context.dispatchStatusEventAsync("verify", returnObj.toString());
			endPurchase();
		}
	}

	/**
	 * Sends a "purchase" error with response 8000, then ends the purchase so that _purchaseStarted
	 * or the activity is released.
	 */
	protected void purchaseNoInitFailure() {
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("status", "error");
			returnObject.put("response", String.valueOf(8000));
			_context.dispatchStatusEventAsync("purchase", returnObject.toString());
		} catch (JSONException e) {
		}
		endPurchase();
	}

	// COMSUME CODE BLOCK
	public void consumeProduct(String sku) {
		// Consumes only a sku that the local inventory holds a purchase for, with the result
		// arriving in onConsumeFinished. An unknown sku gets a "consume" failure with response
		// 9000, and a missing helper gets 8000 plus an error event.
		Log.d(TAG, "comsumeProduct SKU: " + sku);
		Log.d(TAG, "comsumeProduct INV: " + inventory.toString());

		JSONObject returnObj = new JSONObject();
		if (_helper != null) {
			if (inventory.getPurchase(sku) != null) {
				_helper.consumeAsync(inventory.getPurchase(sku), this);
			} else {// purchase is null! so this item should not be consumed -
						// we don't have the SKU
				try {
					returnObj.put("status", "failed");
					returnObj.put("response",
							String.valueOf(9000));
					_context.dispatchStatusEventAsync("consume",
							returnObj.toString());
				} catch (JSONException e) {
				}
			}
		} else {// helper == null; init wasn't called
			try {
				returnObj.put("status", "failed");
				returnObj.put("response",
						String.valueOf(8000));
				_context.dispatchStatusEventAsync("consume",
						returnObj.toString());
			} catch (JSONException e) {
			}
			// null exception, manually recovering with sendError
			sendError("Null Exception", "Attempt to consume: " + sku + " while IabHelper is null",
					"", "consumeProduct");
		}
	}

	// fires on call to _helper.consumeAsync(Purchase)
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d(TAG, "onConsumeFinished: " + result.getResponse());
		// If the payload cannot be parsed, requestCode 0 and identifier "" are reported; the
		// consume result is still dispatched.
		int requestCode = 0;
		String identifier = "";
		
		try {
			JSONObject extraData = new JSONObject(purchase.getDeveloperPayload());
			requestCode = extraData.getInt("requestCode");
			identifier = extraData.optString("identifier");
			if (identifier == "" && purchase.getOrderId() != "") {
				identifier = purchase.getOrderId();
			}
		} catch (JSONException ex) {
			Log.e(TAG, "onConsumeFinished error_1: " + ex);
			sendError("JSONException", Log.getStackTraceString(ex), "getDeveloperPayload",
					"onIabPurchaseFinished");
		}
		
		JSONObject returnObj = new JSONObject();

		try {
			// Preset so that an exception partway through still leaves a status in the payload.
			returnObj.put("status", "failure");

			if (result.isSuccess()) {
				// Remove purchase from local inventory
				inventory.erasePurchase(purchase.getSku());
				returnObj.put("status", "success");
			} else {
				Log.d(TAG, "onConsumeFinished Fail");
				returnObj.put("status", "failure");
				returnObj.put("response", String.valueOf(result.getResponse()));
			}
			returnObj.put("transactionId", purchase.getOrderId());
			returnObj.put("sku", purchase.getSku());
			returnObj.put("token", purchase.getToken());
			returnObj.put("requestCode", requestCode);
			returnObj.put("identifier", identifier);
			// Reads the stored orders file, so it counts orders still awaiting verification, not
			// consumed items.
			returnObj.put("ordersRemaining", checkForOrdersRemaining());
		} catch (JSONException e) {
			Log.e(TAG, "onConsumeFinished error_2: " + e);
			sendError("JSONException", Log.getStackTraceString(e), "erasePurchase", "onConsumeFinished");
		}
		_context.dispatchStatusEventAsync("consume", returnObj.toString());
	}

	// fires on call to _helper.consumeAsync(List<>)
	// no dispatch here; stored orders are sent for verification
	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
		// The individual results are only logged; whether or not each consume succeeded, all
		// stored orders are sent for verification, and nothing is dispatched when the file is
		// empty.
		for (IabResult result : results) {
			Log.d(TAG, "onConsumeMultiFinished: " + result.getResponse());
		}

		JSONObject orders = new JSONObject();
		try {
			orders = readStoredOrders();
		} catch (IOException ex) {
			sendError("IOException", Log.getStackTraceString(ex), "FileInputStream", "onIabPurchaseFinished");
			Log.d(TAG, "FileInputStream: try IOException: " + ex);
		} catch (Exception ex) {
			sendError("Exception", Log.getStackTraceString(ex), "FileInputStream", "onIabPurchaseFinished");
			Log.d(TAG, "FileInputStream: try Exception: " + ex);
		}
		
		if (orders.length() > 0) {
			verifyOrders(_userId, _clientVersion, orders);
		}
	}

	// stored order document functions
	protected void deleteStoredPurchases(List<String> verifiedIdList) {
		// Does nothing when the file does not exist yet. Ids that are not present in the document
		// are simply absent from the result of remove, so only matching entries disappear before
		// the rewrite.
		if (verifiedIdList != null) {
			// try to load the file
			JSONObject orders = null;
			if (_context.getActivity().getFileStreamPath("purchases").exists()) { // missing if not created yet
				try {
					orders = readStoredOrders();
				} catch (IOException ex) {
					sendError("IOException", Log.getStackTraceString(ex), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try IOException: " + ex);
				} catch (Exception ex) {
					sendError("Exception", Log.getStackTraceString(ex), "FileInputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileInputStream: try Exception: " + ex);
				}

				if (orders != null) {
					for (String verifiedId : verifiedIdList) {
						Log.d(TAG, "Removing verified order: idetifier: " + verifiedId);
						orders.remove(verifiedId);
					}
				}
				
				try {
					writeStoredOrders(orders);
				} catch (IOException ex) {
					sendError("IOException", Log.getStackTraceString(ex), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try IOException: " + ex);
				} catch (JSONException ex) {
					sendError("JSONException", Log.getStackTraceString(ex), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				} catch (Exception ex) {
					sendError("Exception", Log.getStackTraceString(ex), "FileOutputStream", "onIabPurchaseFinished");
					Log.d(TAG, "FileOutputStream: try Exception: " + ex);
				}
			}
		}
	}

	/**
	 * Counts entries in the stored file, so an unreadable file counts as none.
	 */
	private boolean checkForOrdersRemaining() {
		return getStoredOrderCount() > 0;
	}

	/**
	 * MODE_PRIVATE replaces the file's contents, so the passed document must already hold every
	 * entry to keep; the text is encoded with the platform default charset.
	 */
	public void writeStoredOrders(JSONObject orders) throws IOException, JSONException {
		FileOutputStream fos = _context.getActivity().openFileOutput("purchases", Context.MODE_PRIVATE);
		fos.write(orders.toString().getBytes());
		fos.flush();
		fos.close();
	}

	/**
	 * A missing file yields an empty document. Otherwise the file is read in one call into a
	 * buffer sized to the file length, and each byte becomes one char of the JSON text.
	 */
	public JSONObject readStoredOrders() throws IOException, JSONException {
		JSONObject orders = new JSONObject();
		// try to load the file
		if (_context.getActivity().getFileStreamPath("purchases").exists()) { // missing
			// if not created yet
			FileInputStream fis = _context.getActivity().openFileInput("purchases");
			byte[] buffer = new byte[(int) fis.getChannel().size()];
			fis.read(buffer);

			String str = "";
			for (int i = 0; i < buffer.length; i++) {
				str += (char) buffer[i];
			}
			fis.close();
			orders = new JSONObject(str);
		}
		return orders;
	}

	/**
	 * Returns the number of top-level keys, that is, one per stored order; after a read or parse
	 * error it sends an error event and returns 0.
	 */
	public int getStoredOrderCount() {
		JSONObject orders = new JSONObject();
		try {
			orders = readStoredOrders();
		} catch (IOException ex) {
			sendError("IOException", Log.getStackTraceString(ex), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try IOException: " + ex);
		} catch (JSONException ex) {
			sendError("JSONException", Log.getStackTraceString(ex), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try JSONException: " + ex);
		} catch (Exception ex) {
			sendError("Exception", Log.getStackTraceString(ex), "", "getStoredOrderCount");
			Log.d(TAG, "getStoredOrderCount: try Exception: " + ex);
		}
		return orders.length();
	}
}
