/*
 * Native function that reads the game key, secret, namespace and auth flag from ActionScript and
 * creates the shared SYNEDOR instance.
 */
package com.synedor.asextension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class SetupGame implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		Log.d("SetupGame", "Setup Game Called");
		try {
            // Arguments are positional: indices 0 to 2 are read as strings and 3 as a boolean.
            String gameKey = args[0].getAsString();
			String gameSecret = args[1].getAsString();
			String namespace = args[2].getAsString();
			boolean triggerAuth = args[3].getAsBool();
			Log.d("SetupGame", "Setup Game Past params");
			SYNEDORFactory.createInstance(context, gameKey, gameSecret, namespace, triggerAuth);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}
}
