/*
 * Builds one AIR object per requested product id, using details from the inventory held by the
 * purchases manager. Each object carries the store fields, a decimal price and a flag for an
 * outstanding purchase. Ids whose details the inventory lacks produce no object.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.galrovex.splintr.ane.purchases.util.SkuDetails;

public class GetProductInfo implements FREFunction
{
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREArray list = null;
        FREArray skuArray = (FREArray)args[0];
        try
        {
            long len = skuArray.getLength();
            // The output array is sized to the input, and ids with no details leave their slot
            // unset, so each result keeps the position of its id.
            list = FREArray.newArray((int)len);
            for (long i = 0; i < len; ++i)
            {
                FREObject obj = skuArray.getObjectAt(i);
                String name = obj.getAsString();

                SkuDetails detail = PurchasesManager.instance().inventory.getSkuDetails(name);
                if(detail != null)
                {
                    // The stored price is scaled by a million; for example 1990000 becomes 1.99.
                    double price = detail.getPrice() / 1E06;
                    FREObject info = FREObject.newObject("Object", null);
                    info.setProperty("sku", FREObject.newObject(detail.getSku()));
                    info.setProperty("type", FREObject.newObject(detail.getType()));
                    info.setProperty("price", FREObject.newObject(price));
                    info.setProperty("priceString", FREObject.newObject(detail.getPriceString()));
                    info.setProperty("currencyCode", FREObject.newObject(detail.getCurrencyCode()));
                    info.setProperty("title", FREObject.newObject(detail.getTitle()));
                    info.setProperty("description", FREObject.newObject(detail.getDescription()));
                    // True when the inventory still holds a purchase for this id.
                    info.setProperty("unconsumed", FREObject.newObject(PurchasesManager.instance().inventory.hasPurchase(name)));
                    list.setObjectAt(i, info);
                }
            }
        }
        catch (Exception e) {}

        // An exception anywhere in the loop stops it, so the caller gets a partly filled array, or
        // null if creating the array failed.
        return list;
    }
}
