/*
 * Native function that reads an amount as a double and a currency as a string, then submits a game
 * purchase to this context's SYNEDOR instance, adding the metadata string as a third argument only
 * when one is given.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.synedor.android.sdk.SYNEDOR;

public class SubmitAnalyticsGamePurchase implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SYNEDOR synedor = SYNEDORFactory.getInstance(context);
		try {
			// A type mismatch on any argument stops the call before anything is submitted; the
			// exception is printed and null returned.
			double amount = args[0].getAsDouble();
			String currency = args[1].getAsString();
			// Metadata arrives as a JSON object string, or null when there is none
			if (args[2] != null) {
				synedor.submitGamePurchase(amount, currency, args[2].getAsString());
			} else {
				synedor.submitGamePurchase(amount, currency);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return null;
	}
}
