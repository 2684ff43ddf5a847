/*
 * Stops usage tracking for the calling activity, the counterpart of StartUsageFunction, again
 * without a try block.
 */
package com.galrovex.ane.hockeyapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import net.hockeyapp.android.Tracking;

public class StopUsageFunction
  implements FREFunction
{
  @Override
  public FREObject call(FREContext context, FREObject[] args)
  {
    Tracking.stopUsage(context.getActivity());
    return null;
  }
}
