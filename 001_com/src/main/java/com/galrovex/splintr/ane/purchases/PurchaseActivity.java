/*
 * Hosts the purchase flow. On creation the activity hands itself to the purchases manager to start
 * a purchase, it passes activity results to the manager, and it ends the purchase when destroyed.
 */
package com.galrovex.splintr.ane.purchases;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseActivity extends Activity
{
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results the manager does not claim fall through to the default Activity handling.
		if (!PurchasesManager.instance().handlePurchaseResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PurchasesManager.instance().activityStartPurchase(this);
	}
	
	@Override
	public void onDestroy()
	{
		PurchasesManager.instance().endPurchase();
		super.onDestroy();
	}
}
