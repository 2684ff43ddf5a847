/*
 * Gives the AIR runtime the table of native functions that ActionScript can call by name.
 * getFunctions builds a new map with a new function object for each entry on every call. The
 * string keys are the names the ActionScript side must use.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ASExtensionContext extends FREContext {

	@Override
	public void dispose() {}

	@Override
	public Map<String, FREFunction> getFunctions() {
        // Lookups by key are case-sensitive, so renaming a key breaks the matching ActionScript
        // call; a duplicate key would replace the earlier entry.
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		// Functions that go through SYNEDORFactory.getInstance throw until SetupGame has run.
		functionMap.put("initMe", new initMe());
        functionMap.put("SetupGame", new SetupGame());
        functionMap.put("OpenPortal", new OpenPortal());
		functionMap.put("OpenLeaderboard", new OpenLeaderboard());
		functionMap.put("SubmitMaxStatInt", new SubmitMaxStatInt());
		functionMap.put("SubmitMaxStatDouble", new SubmitMaxStatDouble());
        functionMap.put("SubmitMinStatInt", new SubmitMinStatInt());
        functionMap.put("SubmitMinStatDouble", new SubmitMinStatDouble());
        functionMap.put("SubmitSumStatInt", new SubmitSumStatInt());
        functionMap.put("SubmitSumStatDouble", new SubmitSumStatDouble());
        functionMap.put("SubmitReplaceStatInt", new SubmitReplaceStatInt());
        functionMap.put("SubmitReplaceStatDouble", new SubmitReplaceStatDouble());
        functionMap.put("UpdateUserLevel", new UpdateUserLevel());
        functionMap.put("IdentifyUser", new IdentifyUser());
        functionMap.put("SubmitAnalyticsGamePurchase", new SubmitAnalyticsGamePurchase());
        functionMap.put("SubmitBulkStats", new SubmitBulkStats());
        return functionMap;
	}

}
