/*
 * Registers the feedback manager on the application context with the first argument as a string
 * and a null third value, then opens the feedback screen. If register throws, the screen is not
 * opened, and errors are swallowed.
 */
package com.galrovex.ane.hockeyapp;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.hockeyapp.android.FeedbackManager;

public class ShowFeedbackFunction
  implements FREFunction
{
  @Override
  public FREObject call(FREContext context, FREObject[] args)
  {
    Activity appActivity = context.getActivity();
    Context appContext = appActivity.getApplicationContext();
    try
    {
      FeedbackManager.register(appContext, args[0].getAsString(), null);
      FeedbackManager.showFeedbackActivity(appContext);
    }
    catch (Exception e) {}
    return null;
  }
}
