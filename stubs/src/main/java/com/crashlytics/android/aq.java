// Stand-in for the Crashlytics SDK's named thread factory (aq), which can't be had here.
package com.crashlytics.android;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/** Makes threads named after the executor's name and the counter's next value. */
class aq implements ThreadFactory {
    private final String name;
    private final AtomicLong counter;

    aq(String name, AtomicLong counter) {
        this.name = name;
        this.counter = counter;
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(task, name + counter.getAndIncrement());
    }
}
