/*
 * Reads a receipt string from the first AIR argument and passes it to the shared purchases
 * manager's consumeProduct, then returns null to the caller.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ConsumeProduct implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Stays null when the first argument is missing or not a string, and that null is still
        // passed to the manager.
        String receipt = null;
        try
        {
            receipt = args[0].getAsString();
        }
        catch (Exception e) {}

        // remove the given sku from the user's inventory
        PurchasesManager.instance().consumeProduct(receipt);
        return null;
    }
}
