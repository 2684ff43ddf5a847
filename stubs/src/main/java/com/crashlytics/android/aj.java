// Stand-in for the Crashlytics SDK's prompt texts (aj), which can't be had here.
package com.crashlytics.android;

/** The texts of the dialog that asks whether to send a crash report. */
class aj {
    private final String title;
    private final String message;
    private final String send;
    private final String alwaysSend;
    private final String dontSend;

    aj(String title, String message, String send, String alwaysSend, String dontSend) {
        this.title = title;
        this.message = message;
        this.send = send;
        this.alwaysSend = alwaysSend;
        this.dontSend = dontSend;
    }

    String a() {
        return title;
    }

    String b() {
        return message;
    }

    String c() {
        return send;
    }

    String d() {
        return alwaysSend;
    }

    String e() {
        return dontSend;
    }
}
