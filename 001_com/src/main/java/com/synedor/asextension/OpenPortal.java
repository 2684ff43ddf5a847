/*
 * ActionScript-callable function that opens the SDK portal on the shared SYNEDOR instance,
 * ignoring its arguments and returning null.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.synedor.android.sdk.SYNEDOR;

public class OpenPortal implements FREFunction {

	@Override
    public FREObject call(FREContext context, FREObject[] args) {
    	// Throws IllegalArgumentException if SetupGame has not yet created the instance.
    	SYNEDOR instance = SYNEDORFactory.getInstance(context);
    	instance.openPortal();
		return null;
    }

}
