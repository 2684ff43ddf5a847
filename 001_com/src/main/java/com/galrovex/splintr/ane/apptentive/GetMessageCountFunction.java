/*
 * Native function that returns the unread message count for the context's activity, wrapped by
 * FREObject.newObject as an ActionScript value; newObject only works on the thread the runtime
 * made this call on, so that failure is caught.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;

public class GetMessageCountFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("GetMessageCountFunction");

		FREObject retVal = null;
		try {
			// On a wrong-thread error only a log is written, and null is returned.
			retVal = FREObject.newObject(Apptentive.getUnreadMessageCount(context.getActivity()));
		} catch (FREWrongThreadException e) {
			Log.e("[GetMessageCountFunction]: Wrong Thread: " + e.getMessage());
		}
		return retVal;
	}
}
