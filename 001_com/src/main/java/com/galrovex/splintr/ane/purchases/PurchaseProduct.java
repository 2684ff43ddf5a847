/*
 * Reads a product id, an integer and a user id from the AIR arguments and passes them to the
 * purchases manager's purchase call.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class PurchaseProduct implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        String sku = null;
        int prefId = 0;
        String userId = null;
        try
        {
            sku = args[0].getAsString();
            prefId = args[1].getAsInt();
            userId = args[2].getAsString();
        }
        catch (Exception e)
        {
            // userId is read last, so it is still null whenever this block runs; all three values
            // reach purchase in their reset state.
            sku = null;
            prefId = 0;
        }

        PurchasesManager.instance().purchase(sku, prefId, userId);
        return null;
    }
}
