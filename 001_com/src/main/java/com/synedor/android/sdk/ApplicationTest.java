/*
 * Boilerplate Android instrumentation test case whose subject is the plain Application class.
 */
package com.synedor.android.sdk;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
