/*
 * Picks a rating provider from the integer in args[0], installs it, then passes optional key-value
 * pairs from args[1] and args[2] to it. Unknown modes only log an error, and the pair arrays are
 * read with the same string-list helper used by the other functions.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;
import com.apptentive.android.sdk.module.rating.IRatingProvider;
import com.apptentive.android.sdk.module.rating.impl.AmazonAppstoreRatingProvider;
import com.apptentive.android.sdk.module.rating.impl.GooglePlayRatingProvider;

import java.util.ArrayList;
import java.util.List;

public class SetRatingProviderFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// getIntFromFREObject returns null on a failed read, and the switch below unboxes mode, so
		// such a read throws here instead of reaching default.
		Integer mode = getIntFromFREObject(args[0]);
		Log.d("SetRatingProviderFunction");
		IRatingProvider rp = null;
		// 0: Google Play, 1: Amazon Appstore
		switch (mode) {
			case 0: {
				rp = new GooglePlayRatingProvider();
            			break;
			}

			case 1: {
				rp = new AmazonAppstoreRatingProvider();
            			break;
			}
			default:
				break;
		}
		if (rp != null) {
  			try {
				Apptentive.setRatingProvider(rp);
			} catch (Exception e) {
				e.printStackTrace();
				// If installing the provider throws, the key-value pairs are not applied.
				return null;
			}
			if (args[1] != null) {
				List<String> strs = getListOfStringFromFREArray((FREArray)args[1]);
				List<String> vals = getListOfStringFromFREArray((FREArray)args[2]);
				// Example: mode 1 with keys [k] and values [v] installs
				// AmazonAppstoreRatingProvider and puts k=v; there must be at least as many values
				// as keys.
				for (int i = 0; i < strs.size(); i++) {
					Apptentive.putRatingProviderArg(strs.get(i), vals.get(i));
				}
			}
		} else {
  			Log.e("[SetRatingProviderFunction] Unsupported rating provider chosen");
		}
		return null;
	}

	protected Integer getIntFromFREObject(FREObject args) {
		Integer arg = null;
		try {
			arg = args.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg;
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
