// Stand-in for the Crashlytics SDK's prompt settings (ax), which can't be had here.
package com.crashlytics.android;

/** The prompt's settings: its texts, and which of the optional buttons it shows. */
class ax {
    final aj texts;
    /** Shows the "don't send" button. */
    final boolean d;
    /** Shows the "always send" button. */
    final boolean f;

    ax(aj texts, boolean d, boolean f) {
        this.texts = texts;
        this.d = d;
        this.f = f;
    }
}
