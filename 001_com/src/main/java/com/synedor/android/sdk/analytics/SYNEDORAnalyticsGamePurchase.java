/*
 * Analytics event posted to the game_purchase path. Validation requires both currency and amount
 * keys, checked in that order. A map missing both therefore reports currency. Only the keys'
 * presence is checked, not the types of their values.
 */
package com.synedor.android.sdk.analytics;

import java.util.HashMap;

public class SYNEDORAnalyticsGamePurchase extends SYNEDORAnalytics {


    public SYNEDORAnalyticsGamePurchase() {
        super();
    }

    protected String getAnalyticsType(){
        return "game_purchase";
    }

    protected String validateArgs(HashMap<String, Object> values) {
        if(values == null) {
            String errMessage = "value cannot be null! Must provide a hash-map of values including currency and amount!";
            return errMessage;
        }
        if(!values.containsKey("currency")){
            String errMessage = "currency cannot be null! Must provide a currency e.g. CAD";
            return errMessage;
        }
        if(!values.containsKey("amount")){
            String errMessage = "amount cannot be null! Must provide amount as a Number";
            return errMessage;
        }
        return null;
    }

}
