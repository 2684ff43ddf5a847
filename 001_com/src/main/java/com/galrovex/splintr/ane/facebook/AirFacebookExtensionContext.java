/*
 * Native context whose only function is registered under the name LogAppEvent; getFunctions builds
 * a new map on each call, and dispose releases nothing.
 */
package com.galrovex.splintr.ane.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.galrovex.splintr.ane.facebook.functions.LogAppEventFunction;

import java.util.HashMap;
import java.util.Map;

public class AirFacebookExtensionContext extends FREContext
{
	@Override
	public void dispose ()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions ()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction> ();
		functionMap.put ("LogAppEvent", new LogAppEventFunction ());
		return functionMap;
	}
}
