/*
 * Native function that logs its call, opens Apptentive's message center on the context's activity
 * and returns null to ActionScript.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;

public class ShowMessageCenterFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("ShowMessageCenterFunction");
		Apptentive.showMessageCenter(context.getActivity());
		return null;
	}
}
