/*
 * Extension entry point that hands the runtime a new AirFacebookExtensionContext on each
 * createContext call and offers a static helper writing debug lines under the AirFacebook tag.
 */
package com.galrovex.splintr.ane.facebook;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirFacebookExtension implements FREExtension
{
	private static final String TAG = "AirFacebook";

	@Override
	public FREContext createContext (String contextType)
	{
		return new AirFacebookExtensionContext ();
	}

	@Override
	public void dispose ()
	{
	}

	@Override
	public void initialize ()
	{
	}

	public static void log (String message)
	{
		Log.d (TAG, message);
	}
}
