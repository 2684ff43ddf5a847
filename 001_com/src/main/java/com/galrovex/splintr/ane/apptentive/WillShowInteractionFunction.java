/*
 * Asks the Apptentive SDK whether it would show an interaction for the event name passed as the
 * first argument, and returns that boolean to the native extension caller.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;

public class WillShowInteractionFunction implements FREFunction
{
	public WillShowInteractionFunction ()
	{
	}

	@Override
	public FREObject call (FREContext context, FREObject[] args)
	{
		ApptentiveContext apptentiveContext = (ApptentiveContext) context;
		FREObject result = null;

		try 
		{
			boolean willShow =  Apptentive.willShowInteraction (apptentiveContext.getActivity().getApplicationContext (), args[0].getAsString ());
			
			result = FREObject.newObject (willShow);
		}
		catch (Exception e) 
		{
			// A missing or non-string first argument ends up here, so null is returned.
			e.printStackTrace ();
		}

		return result;
	}
}
