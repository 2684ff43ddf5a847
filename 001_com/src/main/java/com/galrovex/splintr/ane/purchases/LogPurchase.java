package com.galrovex.splintr.ane.purchases;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class LogPurchase implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        PurchasesContext cont = (PurchasesContext)context;

        // logMessage stays null if args[0] is missing or not a string, and is logged as "null".
        String logMessage = null;
        try
        {
            logMessage = args[0].getAsString();
        }
        catch (Exception e) {}

        Log.d("NativePurchaser LOG:", String.valueOf(logMessage));
        return null;
    }
}
