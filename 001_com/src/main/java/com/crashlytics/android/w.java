/*
 * Answers true for every event unless the context is an Activity and the Crashlytics instance's
 * m() is true, in which case Crashlytics.access$4400 decides from that activity and the event's
 * d() value.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.content.Context;

final class w
  implements G
{
  private Context a;
  private Crashlytics b;
  
  w(Crashlytics crashlytics, Context context)
  {
    this.b = crashlytics;
    this.a = context;
  }
  
  @Override
  public final Object a(aO event)
  {
    if (this.a instanceof Activity) {
      if (this.b.m()) {
        return Crashlytics.access$4400(this.b, (Activity)this.a, event.d());
      }
    }
    return true;
  }
}
