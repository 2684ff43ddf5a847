// Stand-in for the Crashlytics SDK's "send" button listener (A), which can't be had here.
package com.crashlytics.android;

import android.content.DialogInterface;

class A implements DialogInterface.OnClickListener {
    private final Runnable dialog;

    A(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface button, int which) {
        F.of(dialog).a(true, false);
    }
}
