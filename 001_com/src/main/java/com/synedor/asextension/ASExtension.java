/*
 * Adobe AIR native extension entry point: the lifecycle hooks do nothing, and each requested
 * context is a fresh ASExtensionContext regardless of id.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ASExtension implements FREExtension {

    @Override
    public void dispose() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public FREContext createContext(String extId) {
            return new ASExtensionContext();
    }

}
