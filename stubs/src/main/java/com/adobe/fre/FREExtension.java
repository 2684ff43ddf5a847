// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only AIR itself provides.
package com.adobe.fre;

/** The class AIR loads for an extension: it creates the contexts that hold its functions. */
public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
