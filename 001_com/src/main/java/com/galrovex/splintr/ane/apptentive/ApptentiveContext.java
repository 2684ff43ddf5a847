/*
 * Acts as the native side of the extension: it registers itself for unread message counts when
 * created, gives the runtime a name-to-function table, and clears the extension's static context
 * when disposed. Count changes are forwarded to the script side as status events.
 */
package com.galrovex.splintr.ane.apptentive;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;

import java.util.HashMap;
import java.util.Map;

public class ApptentiveContext extends FREContext implements
  UnreadMessagesListener
{
  private static String TAG = "apptentive.Context";
  
  public ApptentiveContext()
  {
    Log.d(TAG, "ApptentiveContext.ApptentiveContext");
    Apptentive.setUnreadMessagesListener(this);
  }
  
  public void dispose()
  {
    Log.d(TAG, "ApptentiveContext.dispose");
    ApptentiveExtension.context = null;
  }
  
  public Map<String, FREFunction> getFunctions()
  {
    Log.d(TAG, "ApptentiveContext.getFunctions");
    // A fresh map is built on each call, and FORCE_MESSAGE_UPDATE and MESSAGE_COUNT both map to
    // GetMessageCountFunction.
    Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
    functionMap.put("INITIALIZE", new InitializeApptentive());
    functionMap.put("ACTIVATE", new ActivateApptentive());
    functionMap.put("DEACTIVATE", new DeactivateApptentive());
    functionMap.put("FORCE_MESSAGE_UPDATE", new GetMessageCountFunction());
    functionMap.put("MESSAGE_COUNT", new GetMessageCountFunction());
    functionMap.put("SHOW_MESSAGE_CENTER", new ShowMessageCenterFunction());
    functionMap.put("ENGAGE_EVENT", new EngageEventFunction());
    functionMap.put("WILL_SHOW_INTERACTION", new WillShowInteractionFunction());
    functionMap.put("SET_RATING_PROVIDER", new SetRatingProviderFunction());
    functionMap.put("ADD_CUSTOM_USER_DATA", new AddCustomUserDataFunction());
    return functionMap;
  }
  
public void onUnreadMessageCountChanged(int count) {
    // The event code is always unread_messages and the level is the count as text, so 3 becomes
    // "3".
    this.dispatchStatusEventAsync("unread_messages", String.valueOf(count));
  }
}
