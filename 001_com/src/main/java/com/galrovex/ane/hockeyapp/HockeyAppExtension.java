/*
 * Hands the runtime a new HockeyAppExtensionContext for every requested context type; initialize
 * and dispose do nothing.
 */
package com.galrovex.ane.hockeyapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class HockeyAppExtension
  implements FREExtension
{
  @Override
  public FREContext createContext(String contextType)
  {
    return new HockeyAppExtensionContext();
  }
  
  @Override
  public void dispose() {}
  
  @Override
  public void initialize() {}
}
