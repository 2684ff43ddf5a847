// Stand-in for the Crashlytics SDK's executor shutdown task (ar), which can't be had here.
package com.crashlytics.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** A shutdown hook's task: shuts the service down, waits up to the timeout, then forces it. */
class ar implements Runnable {
    private final String name;
    private final ExecutorService service;
    private final long timeout;
    private final TimeUnit unit;

    ar(String name, ExecutorService service, long timeout, TimeUnit unit) {
        this.name = name;
        this.service = service;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void run() {
        service.shutdown();
        try {
            if (service.awaitTermination(timeout, unit)) {
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.err.println(name + " did not shut down in time; forcing it");
        service.shutdownNow();
    }
}
