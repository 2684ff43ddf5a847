/*
 * Opens a leaderboard through the SDK for an AIR native-extension call, taking a namespace and an
 * optional JSON options string. It flattens the JSON's top-level values into a string map and
 * picks the SDK overload with or without options.
 */
package com.synedor.asextension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.synedor.android.sdk.SYNEDOR;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLeaderboard implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
	
    	SYNEDOR synedor = SYNEDORFactory.getInstance(context); 

                try {
        			String nameSpace = args[0].getAsString();
        			//Options arrive as a JSON object string
                    if (args[1] != null) {
						String optionsString = args[1].getAsString();
                        HashMap<String, String> options = new HashMap<String, String>();
						JSONObject o = new JSONObject(optionsString.trim());
						Iterator<?> keys = o.keys();
				
						while( keys.hasNext() ){
						    String key = (String)keys.next();
						    // Nested values and numbers become text, so {"size":10} maps "size" to
						    // "10".
						    options.put(key, o.get(key).toString()); 
						
						}
 					    synedor.openLeaderboard(nameSpace, options);
					 }
					else {
						synedor.openLeaderboard(nameSpace);
					}
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (FRETypeMismatchException e) {
                    e.printStackTrace();
                } catch (FREInvalidObjectException e) {
                    e.printStackTrace();
                } catch (FREWrongThreadException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
					e.printStackTrace();
				}
                return null;
    }

}
