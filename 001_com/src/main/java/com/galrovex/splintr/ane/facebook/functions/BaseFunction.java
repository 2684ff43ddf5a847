/*
 * Base class for AIR extension functions: call returns null unless a subclass overrides it, and
 * the helpers turn ActionScript arguments into Java values, returning null after printing the
 * stack trace when a read throws.
 */
package com.galrovex.splintr.ane.facebook.functions;

import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class BaseFunction implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		return null;
	}

	protected Integer getIntFromFREObject(FREObject args) {
		// Boxed so that null can mark a failed read; callers check for null before unboxing.
		Integer arg = null;
		try {
			arg = args.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg;
	}

	protected Double getDoubleFromFREObject(FREObject args) {
		Double arg = null;
		try {
			arg = args.getAsDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg;
	}

	protected String getStringFromFREObject(FREObject args) {
		String arg = null;
		try {
			arg = args.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arg;
	}

	/**
	 * Keys and values pair by index. Returns null if the length cannot be read; a pair that cannot
	 * be read is left out.
	 */
	protected Bundle getBundleOfStringFromFREArrays(FREArray keys, FREArray values) {
		Bundle bundle = new Bundle();
		try {
			for (int i = 0; i < keys.getLength(); i++) {
				try {
					// A key or value whose string read throws still goes in as null, since the
					// helper catches it; only an element fetch that throws skips the pair.
					bundle.putString(getStringFromFREObject(keys.getObjectAt(i)), getStringFromFREObject(values.getObjectAt(i)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle = null;
		}
		return bundle;
	}
}
