/*
 * Holds the one SYNEDOR instance shared by the extension functions. SetupGame calls
 * createInstance, which builds it from the context's activity and replaces any earlier instance.
 * Other functions fetch it through getInstance, which refuses to return null.
 */
package com.synedor.asextension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.synedor.android.sdk.SYNEDOR;

public class SYNEDORFactory {
        private static SYNEDOR instance = null;

        protected SYNEDORFactory() {}

        public static void createInstance(FREContext context,
                                        String gameKey,
                                        String gameSecret,
                                        String namespace,
                                        boolean triggerAuth) {
                Log.d("SYNEDORFactory", "SYNEDORFactory creating instance");
                instance = new SYNEDOR(
                                context.getActivity(),
                                gameKey,
                                gameSecret,
                                namespace,
                                triggerAuth);
        }

        /**
         * The context argument is not used; a null instance raises IllegalArgumentException.
         */
        public static SYNEDOR getInstance(FREContext context) {
                if(instance == null) {
                       throw new IllegalArgumentException("Must call SetupGame before any other operation!!");
                }
                return instance;
        }


}
