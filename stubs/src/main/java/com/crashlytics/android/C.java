// Stand-in for the Crashlytics SDK's "always send" button listener (C), which can't be had here.
package com.crashlytics.android;

import android.content.DialogInterface;

/** Sends this report and, from now on, every report without asking. */
class C implements DialogInterface.OnClickListener {
    private final Runnable dialog;

    C(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface button, int which) {
        F.of(dialog).a(true, true);
    }
}
