/*
 * Collects product ids from an AIR array and an optional user id, and asks the purchases manager
 * to query the inventory for them. It returns an AIR boolean saying whether a query was started.
 */
package com.galrovex.splintr.ane.purchases;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;

public class LoadProductInfo implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		List<String> newSkus = new ArrayList<String>();
		FREArray skuArray = (FREArray)args[0];

		// Keeps its initial value when the second argument is missing or unreadable.
		String userId = "";
		try
		{
			userId = args[1].getAsString();
		}
		catch (Exception e) {}

		try
		{
			long len = skuArray.getLength();
			for (long i = 0; i < len; ++i)
			{
				FREObject obj = skuArray.getObjectAt(i);
				String name = obj.getAsString();
				newSkus.add(name);
			}
		}
		catch (Exception e)
		{
			// A failure on any element discards every id read so far, so no query is made and
			// false is returned.
			newSkus.clear();
		}

		boolean success = false;
		if (newSkus.size() > 0)
		{
			PurchasesManager.instance().queryInventory(newSkus, userId);
			success = true;
		}

		FREObject result = null;
		try
		{
			result = FREObject.newObject(success);
		}
		catch (Exception e) {}

		return result;
	}
}
