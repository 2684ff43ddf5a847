// Stand-in for the Crashlytics SDK's crash report about to be sent (aO), which can't be had here.
package com.crashlytics.android;

/** A crash report about to be sent, with the settings of the prompt that may ask about it. */
class aO {
    private final ax settings;

    aO(ax settings) {
        this.settings = settings;
    }

    ax d() {
        return settings;
    }
}
