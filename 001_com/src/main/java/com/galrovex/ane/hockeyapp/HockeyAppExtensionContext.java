/*
 * Exposes five native functions to the AIR runtime by name; getFunctions builds a new
 * name-to-function map on each call, and dispose has nothing to release.
 */
package com.galrovex.ane.hockeyapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class HockeyAppExtensionContext
  extends FREContext
{
  @Override
  public void dispose() {}
  
  @Override
  public Map<String, FREFunction> getFunctions()
  {
    // Each key is the name the ActionScript side calls by, so renaming a key here alone cuts that
    // call off from its function.
    Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
    functionMap.put("CheckCrashes", new CheckCrashesFunction());
    functionMap.put("CheckUpdates", new CheckUpdatesFunction());
    functionMap.put("ShowFeedback", new ShowFeedbackFunction());
    functionMap.put("StartUsage", new StartUsageFunction());
    functionMap.put("StopUsage", new StopUsageFunction());
    return functionMap;
  }
}
