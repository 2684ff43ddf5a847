/*
 * Forwards an AIR native-extension call to the Facebook SDK app event logger. An integer in
 * args[0] selects one of four logEvent overloads. The event name comes from args[1], the parameter
 * arrays from args[2] and args[3], and the value to sum from args[4], so callers fill fixed slots.
 * A new logger is built from the context's activity on every call, and parsed values are stored in
 * fields.
 */
package com.galrovex.splintr.ane.facebook.functions;

import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.galrovex.splintr.ane.facebook.AirFacebookExtension;
import com.facebook.AppEventsLogger;

public class LogAppEventFunction extends BaseFunction {
	private AppEventsLogger logger;
	
	/**
	 * These fields are kept between calls, so after an unmatched signature the closing log line
	 * prints the previous call's name, or null on the first call.
	 */
	private String eventName;
	private double valueToSum;
	private Bundle bundledItems;
	
	//event constants
	private static final int APPEVENT_STRING = 1;
	private static final int APPEVENT_STRING_BUNDLE = 2;
	private static final int APPEVENT_STRING_DOUBLE = 3;
	private static final int APPEVENT_STRING_DOUBLE_BUNDLE = 4;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		super.call(context, args);
		logger = AppEventsLogger.newLogger(context.getActivity());

        // Slots are read by position, so signature 3 still takes its value from args[4] even
        // though args[2] and args[3] go unused.
        int signatureID = getIntFromFREObject( args[0]);
        
        //switch between the possible log signatures
        switch (signatureID) {
            case APPEVENT_STRING:
                eventName = getStringFromFREObject(args[1]);

                logger.logEvent(eventName);
                break;
            case APPEVENT_STRING_BUNDLE:
                eventName = getStringFromFREObject(args[1]);
                // Both slots must hold arrays, or the cast throws ClassCastException before
                // anything is logged.
                bundledItems = getBundleOfStringFromFREArrays((FREArray) args[2], (FREArray) args[3]);
                
                logger.logEvent(eventName, bundledItems);
                break;
            case APPEVENT_STRING_DOUBLE:
                eventName = getStringFromFREObject(args[1]);
                valueToSum = getDoubleFromFREObject(args[4]);
                
                logger.logEvent(eventName, valueToSum);
                break;
            case APPEVENT_STRING_DOUBLE_BUNDLE:
                // Each read is logged before it runs, so the last message shows which step failed.
                AirFacebookExtension.log("get eventName");
                eventName = getStringFromFREObject(args[1]);
                AirFacebookExtension.log("get valueToSum");
                valueToSum = getDoubleFromFREObject(args[4]);
                AirFacebookExtension.log("get bundledItems");
                bundledItems = getBundleOfStringFromFREArrays((FREArray) args[2], (FREArray) args[3]);
                
                
                AirFacebookExtension.log("log event");
                logger.logEvent(eventName, valueToSum, bundledItems);
                AirFacebookExtension.log("after log event");
                
                break;
            // No event is sent for an unknown ID, yet the method still returns normally.
            default:
                AirFacebookExtension.log("signature ID does not match any options");
                break;
        }
        
		//log the event name
		AirFacebookExtension.log("EVENT NAME: "+eventName);
		
        // No value is handed back to ActionScript in any case.
        return null;
	}
}
