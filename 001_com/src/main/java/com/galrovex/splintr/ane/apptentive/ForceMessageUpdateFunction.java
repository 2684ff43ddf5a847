/*
 * Only logs its name and returns null; it reads no arguments and calls nothing in Apptentive.
 */
package com.galrovex.splintr.ane.apptentive;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Log;

public class ForceMessageUpdateFunction implements FREFunction {
  private Context context;
  
  public FREObject call(FREContext context, FREObject[] args)
  {
    Log.d("ForceMessageUpdateFunction");
    
    return null;
  }
}
