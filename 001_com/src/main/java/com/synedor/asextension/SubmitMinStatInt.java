/*
 * Native function matching SubmitMinStatDouble except that the second argument is read as an int
 * before the name and value go to submitMinStat on this context's SYNEDOR instance.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.synedor.android.sdk.SYNEDOR;

public class SubmitMinStatInt implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		SYNEDOR synedor = SYNEDORFactory.getInstance(context);
		// If either argument fails to convert, submitMinStat is never called; the exception is
		// printed and ActionScript still receives null.
		try {
			synedor.submitMinStat(args[0].getAsString(), args[1].getAsInt());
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
