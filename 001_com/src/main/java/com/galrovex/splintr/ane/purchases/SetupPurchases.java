package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetupPurchases implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        PurchasesContext cont = (PurchasesContext)context;

        String key = null;
        String gameId = null;
        // Default used when the third argument is absent or not a string. URLRequest appends its
        // encoded parameters straight onto the manager's verification URL, hence the trailing '?'.
        String vurl = "https://verify.example/app/purchases/verify?";
        try
        {
            key = args[0].getAsString();
        }
        catch (Exception e) {}

        try
        {
            gameId = args[1].getAsString();
        }
        catch (Exception e) {}

        try
        {
            vurl = args[2].getAsString();
        }
        catch (Exception e) {}

        PurchasesManager.instance().init(cont, key, gameId, vurl);
        return null;
    }
}
