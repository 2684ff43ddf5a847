// Stand-in for the Crashlytics SDK's "don't send" button listener (B), which can't be had here.
package com.crashlytics.android;

import android.content.DialogInterface;

class B implements DialogInterface.OnClickListener {
    private final Runnable dialog;

    B(Runnable dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface button, int which) {
        F.of(dialog).a(false, false);
    }
}
