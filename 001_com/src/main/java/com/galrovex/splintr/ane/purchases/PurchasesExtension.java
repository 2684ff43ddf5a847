/*
 * Entry point the AIR runtime uses for this extension. Each createContext call returns a new
 * purchases context, and initialize and dispose do nothing.
 */
package com.galrovex.splintr.ane.purchases;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class PurchasesExtension implements FREExtension
{
    @Override
    public FREContext createContext(String extId)
    {
        Log.i("PurchasesExtension", "createContext");
        return new PurchasesContext();
    }

    @Override
    public void initialize() {}

    @Override
    public void dispose() {}
}
