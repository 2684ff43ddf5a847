/*
 * Starts Apptentive for the calling activity, records the user id from args[0] as custom person
 * data (an empty string if it can't be read), sets an initial email from args[1] if given, and
 * registers itself to hear when a survey finishes. The context is kept in a static field so
 * onSurveyFinished can post a survey status event through it, and the most recent call's context
 * is the one used.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.Log;
import com.apptentive.android.sdk.module.survey.OnSurveyFinishedListener;

public class InitializeApptentive implements FREFunction, OnSurveyFinishedListener {
	protected static ApptentiveContext _context;

	public FREObject call(FREContext context, FREObject[] args) 
	{
	  _context = (ApptentiveContext)context;
	  Apptentive.onStart(_context.getActivity());

	String userId;

	try {
		userId = args[0].getAsString();
	} catch (Exception e) {
		userId = "";
		e.printStackTrace();
		Log.e(e.toString());
	}

	Apptentive.addCustomPersonData(_context.getActivity(), "userId", userId);
		
    if (args[1] != null) 
	{
      try {
		Apptentive.setInitialUserEmail(_context.getActivity().getApplicationContext(), args[1].getAsString());
      } catch (Exception e) {
		e.printStackTrace();
		Log.e(e.toString());
      }
    }
	Apptentive.setOnSurveyFinishedListener(this);
	return null;
	}

	public void onSurveyFinished(boolean completed) {
		_context.dispatchStatusEventAsync("survey", String.valueOf(completed));
	}
}
