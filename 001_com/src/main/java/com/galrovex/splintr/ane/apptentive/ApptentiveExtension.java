/*
 * Extension entry point: each createContext call makes a new ApptentiveContext and stores it in
 * the static field, replacing any context created before it.
 */
package com.galrovex.splintr.ane.apptentive;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ApptentiveExtension implements FREExtension {
	/**
	 * The most recently created context; ApptentiveContext.dispose clears it.
	 */
	public static ApptentiveContext context;

	@Override
	public FREContext createContext(String contextType) {
		context = new ApptentiveContext();
		return context;
	}

	@Override
	public void initialize() {
	}

	@Override
	public void dispose() {
	}
}
