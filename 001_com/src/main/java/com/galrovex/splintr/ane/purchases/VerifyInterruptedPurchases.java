/*
 * Reads purchase strings from an AIR array and passes them to the purchases manager for
 * verification, returning null to the caller.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class VerifyInterruptedPurchases implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        List<String> newPlayer = new ArrayList<String>();
        FREArray purchaseArray = (FREArray)args[0];

        try
        {
            long len = purchaseArray.getLength();
            for (long i = 0; i < len; ++i)
            {
                FREObject obj = purchaseArray.getObjectAt(i);
                String name = obj.getAsString();
                newPlayer.add(name);
            }
        }
        catch (Exception e)
        {
            // A failure on any element empties the list, so the manager is still called, but with
            // no entries.
            newPlayer.clear();
        }

        // hand the collected skus to the manager for verification
        PurchasesManager.instance().verifyInterruptedPurchases(newPlayer);

        return null;
    }
}
