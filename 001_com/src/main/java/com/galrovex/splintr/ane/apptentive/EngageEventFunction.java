/*
 * Engages a named event for the calling activity, optionally with custom data, and returns the
 * engage result wrapped as a runtime object. args[0] is the event name; when args[1] is present it
 * holds keys and args[2] the matching values, which are converted to numbers where they look
 * numeric and then paired into a map by index. Each helper catches its own read failures.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EngageEventFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The context must be an ApptentiveContext, otherwise this cast throws.
		ApptentiveContext ctx = (ApptentiveContext) context;
		String event_name = getStringFromFREObject(args[0]);
		Map<String, Object> customData = null;

		if (args[1] != null) {
			customData = new HashMap<String, Object>();
			List<String> strs = getListOfStringFromFREArray((FREArray)args[1]);
			List<Object> vals = getCustomDataValuesFromFREArray((FREArray)args[2]);
			// Keys and values pair by index, so keys [level, name] with values [3, bob] give
			// {level=3, name=bob}, with 3 as an Integer. This loop has no try, so a null list or
			// fewer values than keys throws out of call.
			for (int i = 0; i < strs.size(); i++) {
				customData.put(strs.get(i), vals.get(i));
			}
		}
		
		Log.d("EngageEventFunction");
		
		FREObject retVal = null;
		try {
			// customData stays null when args[1] is absent. A wrong-thread failure is logged and
			// null is returned.
			retVal = FREObject.newObject(Apptentive.engage(ctx.getActivity(),
			                       event_name, customData, null));
		} catch (FREWrongThreadException e) {
			Log.e("[EngageEventFunction]: Wrong Thread: " + e.getMessage());
		}

		return retVal;
	}

	protected List<Object> getCustomDataValuesFromFREArray(FREArray args) {
		List<Object> vals = new ArrayList<Object>();
		try {
			for (int i = 0; i < args.getLength(); i++) {
				String val = null;
				try {
					val = getStringFromFREObject(args.getObjectAt(i));
					Log.d("String from FREObject = " + val);
					Object val_obj = null;
					// Whole numbers become Integer and decimals with digits on both sides become
					// Double. For example, "42" gives 42 and "-3.5" gives -3.5, while ".5" and
					// "1e3" stay strings. So does a digit string beyond the int range, and an
					// unreadable element is added as null, so each value keeps its key's index.
					if (val.matches("^-?\\d+$")) {
						val_obj = Integer.valueOf(val);
					} else if (val.matches("^[-]?[0-9]+\\.[0-9]+$")) {
						val_obj = Double.valueOf(val);
					} else {
						val_obj = val;
					}
					vals.add(val_obj);
					Log.d("Object from FREObject = " + val_obj);
				} catch (Exception e) {
					e.printStackTrace();
					vals.add(val);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			vals = null;
		}
		return vals;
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
