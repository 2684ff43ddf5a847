// Stand-in for the Crashlytics SDK's crash report prompt (F), which can't be had here.
package com.crashlytics.android;

import java.util.concurrent.CountDownLatch;

/** The prompt: it holds the user's answer once given. */
class F {
    private final CountDownLatch answered = new CountDownLatch(1);
    private volatile boolean send;
    private volatile boolean always;

    /**
     * The prompt of the dialog z, whose field a holds it. z is the project's own class, built after
     * this stand-in, so the buttons' listeners reach it by name.
     */
    static F of(Runnable dialog) {
        try {
            return (F) dialog.getClass().getDeclaredField("a").get(dialog);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Gives the user's answer: whether to send this report, and every report from now on. */
    void a(boolean send, boolean always) {
        this.send = send;
        this.always = always;
        answered.countDown();
    }

    /** Waits for the user's answer: true to send the report. */
    boolean b() {
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return send;
    }

    /** True once the user chose to always send. */
    boolean c() {
        return always;
    }
}
