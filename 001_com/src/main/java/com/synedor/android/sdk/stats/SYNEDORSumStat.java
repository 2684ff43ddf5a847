package com.synedor.android.sdk.stats;

import android.util.Log;

/*
 SYNEDORSumStat class extends a SYNEDORStat and rejects a value of 0, which cannot be sent
 for "sum" stats.
 */
public class SYNEDORSumStat extends SYNEDORStat {
private String LOG_LABEL = "SYNEDORSumStat";
	
	public SYNEDORSumStat(String name) {
		super(name);
	}
	
	@Override
	protected String getStatType() {
		return "sum";
	}

	@Override
    protected boolean isAcceptableValue(Object value) {
        if (null != value && (value.equals(0) || value.equals(0.0))) {
            Log.w(LOG_LABEL, "Cannot send a 0 value for stats of type " + getStatType());
            return false;
        }
        return true;
    }
}
