/*
 * Builds and shows a non-cancelable alert dialog on the given activity: a padded, scrollable
 * message with links made clickable, a title, and up to three buttons whose labels come from the
 * strings object. The neutral button is always added, while the negative and positive buttons
 * depend on the options object's d and f flags.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.util.Linkify;
import android.widget.ScrollView;
import android.widget.TextView;

final class z
  implements Runnable
{
  private Activity c;
  final Crashlytics b;
  private ax e;
  final F a;
  private aj d;
  
  z(Crashlytics crashlytics, Activity activity, F prompt, aj strings, ax options)
  {
    this.b = crashlytics;
    this.c = activity;
    this.a = prompt;
    this.d = strings;
    this.e = options;
  }
  
  @Override
  public final void run()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.c);
    float density = this.c.getResources().getDisplayMetrics().density;
    int padding = Crashlytics.access$4200(this.b, density, 5);
    TextView messageView = new TextView(this.c);
    messageView.setAutoLinkMask(Linkify.ALL);
    messageView.setText(this.d.b());
    messageView.setTextAppearance(this.c, android.R.style.TextAppearance_Medium);
    messageView.setPadding(padding, padding, padding, padding);
    messageView.setFocusable(false);
    ScrollView scrollView = new ScrollView(this.c);
    scrollView.setPadding(Crashlytics.access$4200(this.b, density, 14), Crashlytics.access$4200(this.b, density, 2), Crashlytics.access$4200(this.b, density, 10), Crashlytics.access$4200(this.b, density, 12));
    scrollView.addView(messageView);
    builder.setView(scrollView).setTitle(this.d.a()).setCancelable(false).setNeutralButton(this.d.c(), new A(this));
    if (this.e.d)
    {
      builder.setNegativeButton(this.d.e(), new B(this));
    }
    if (this.e.f)
    {
      builder.setPositiveButton(this.d.d(), new C(this));
    }
    // Android shows dialogs only from the UI thread, so run() has to be executed there.
    builder.show();
  }
}
