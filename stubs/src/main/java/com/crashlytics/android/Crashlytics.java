// Stand-in for the Crashlytics SDK's main class, which can't be had here.
package com.crashlytics.android;

import android.app.Activity;

/** Only what the fragments call: whether reports wait for the user's say, and the prompt. */
public class Crashlytics {
    private volatile boolean askUser;

    Crashlytics(boolean askUser) {
        this.askUser = askUser;
    }

    /** True when a crash report waits for the user's say before it is sent. */
    boolean m() {
        return askUser;
    }

    /**
     * Shows the prompt through z on the activity's UI thread and returns the user's answer. It waits
     * for the answer, so it is called off the UI thread, as reports are sent. z is the project's own
     * class, built after this stand-in, so it is reached by name.
     */
    static boolean access$4400(Crashlytics crashlytics, Activity activity, ax settings) {
        F prompt = new F();
        try {
            activity.runOnUiThread((Runnable) Class.forName("com.crashlytics.android.z")
                    .getDeclaredConstructor(Crashlytics.class, Activity.class, F.class, aj.class, ax.class)
                    .newInstance(crashlytics, activity, prompt, settings.texts, settings));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        boolean send = prompt.b();
        if (prompt.c()) {
            crashlytics.askUser = false;
        }
        return send;
    }

    /** Dips to pixels at the given density, rounded. */
    static int access$4200(Crashlytics crashlytics, float density, int dips) {
        return (int) (dips * density + 0.5f);
    }
}
