/*
 * Registers the crash manager for the calling activity with the first argument read as a string;
 * any failure, including a missing argument, is swallowed and null is returned.
 */
package com.galrovex.ane.hockeyapp;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.hockeyapp.android.CrashManager;

public class CheckCrashesFunction
  implements FREFunction
{
  @Override
  public FREObject call(FREContext context, FREObject[] args)
  {
    Activity appActivity = context.getActivity();
    try
    {
      CrashManager.register(appActivity, args[0].getAsString());
    }
    catch (Exception e) {}
    return null;
  }
}
