/*
 * Takes two parallel arrays, keys in args[0] and values in args[1], and adds each same-index pair
 * as custom person data for the calling activity. Both arrays are read into string lists by the
 * helpers below.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;

import java.util.ArrayList;
import java.util.List;

public class AddCustomUserDataFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			List<String> strkeys = getListOfStringFromFREArray((FREArray) args[0]);
			List<String> vals = getListOfStringFromFREArray((FREArray) args[1]);
			// Any exception, such as fewer values than keys, stops the loop and is logged, and
			// pairs added before it stay.
			for (int i = 0; i < strkeys.size(); i++) {
				Apptentive.addCustomPersonData(context.getActivity(), strkeys.get(i), vals.get(i));

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(e.toString());
		}
		return null;
	}

	protected List<String> getListOfStringFromFREArray(FREArray args) {
		List<String> vals = new ArrayList<String>();
		try {
			for (int i = 0; i < args.getLength(); i++) {
				try {
					vals.add(getStringFromFREObject(args.getObjectAt(i)));
					Log.d("String from FREObject = " + vals.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure reading the array length makes the whole result null, which the caller's
			// loop then hits and logs.
			vals = null;
		}
		return vals;
	}

	protected String getStringFromFREObject(FREObject args) {
		String arg = null;
		try {
			arg = args.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg;
	}

}
