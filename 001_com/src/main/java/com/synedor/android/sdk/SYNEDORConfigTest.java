/*
 * Checks in setUp that the shared SYNEDORConfig singleton can be obtained and reports a non-null
 * API URL; the class defines no test methods.
 */
package com.synedor.android.sdk;

import com.synedor.android.sdk.config.SYNEDORConfig;

import junit.framework.TestCase;

public class SYNEDORConfigTest extends TestCase {
    private SYNEDORConfig config;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        assertNull(config);
        config = SYNEDORConfig.getConfig();
        assertNotNull(config);
        assertNotNull(config.getApiUrl());
    }

}
