package com.galrovex.splintr.ane.purchases.util;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is OK) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	// Cancelled on the purchase screen, as the store or the helper reports it.
	public boolean isCanceled() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
				|| mResponse == IabHelper.IABHELPER_USER_CANCELLED;
	}
}
