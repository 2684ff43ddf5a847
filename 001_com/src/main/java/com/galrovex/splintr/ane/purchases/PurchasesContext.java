/*
 * Native context for in-app purchases, mapping seven names that ActionScript calls to their
 * function objects; getFunctions builds a new map on each call, and dispose holds no state to
 * release.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class PurchasesContext extends FREContext
{
    @Override
    public void dispose() {}

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Keys are matched exactly and case-sensitively, so each must equal the string the
        // ActionScript side passes when it calls.
        functionMap.put("SetupPurchases", new SetupPurchases());
        functionMap.put("LoadProductInfo", new LoadProductInfo());
        functionMap.put("GetProductInfo", new GetProductInfo());
        functionMap.put("PurchaseProduct", new PurchaseProduct());
        functionMap.put("ConsumeProduct", new ConsumeProduct());
        functionMap.put("VerifyInterruptedPurchases", new VerifyInterruptedPurchases());
        functionMap.put("LogPurchase", new LogPurchase());
        return functionMap;
    }
}
