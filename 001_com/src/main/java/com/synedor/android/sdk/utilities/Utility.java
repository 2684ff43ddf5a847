/*
 * Static helpers; epochInMs returns the current wall-clock time in milliseconds since the Unix
 * epoch.
 */
package com.synedor.android.sdk.utilities;

public class Utility {
	
	public static String Rot5(String aString) {
			return "";
	}
	
	public static long epochInMs() {
		return System.currentTimeMillis();
	}
}
