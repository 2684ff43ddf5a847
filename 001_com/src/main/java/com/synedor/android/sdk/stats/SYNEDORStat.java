/*
 * Base for named stats that hold one int or double value, sent as {name: {"$" + type: value}}.
 * post stores the value and sends this stat alone through SYNEDORBulkStat, while saveToStat only
 * stores it for a later batch. Subclasses supply the type and may reject values through
 * isAcceptableValue.
 */
package com.synedor.android.sdk.stats;

import org.json.JSONObject;

public abstract class SYNEDORStat implements SYNEDORStatInterface {
	private String statName;
	private Object statValue = null;

	public SYNEDORStat(String name) {
        if (null == name) {
            throw new IllegalArgumentException("name cannot be null! Must provide a valid stat name!");
        }
        this.statName = name;
	}

	protected abstract String getStatType();

	private void postInternal(String uid, Object value) {
        // Unlike the check in SYNEDORBulkStat, an empty uid is rejected here as well, and the
        // value is stored before sending so that toBulkFormat can see it.
        if (null == uid || uid.isEmpty()) {
            throw new IllegalArgumentException("uid cannot be null! Must provide a valid user id!");
        }
        statValue = value;
		SYNEDORBulkStat.post(uid, new SYNEDORStat[] { this });
	}

	@Override
	public void post(String uid, double value){
		postInternal(uid, value);
	}

	@Override
	public void post(String uid,int value){
        postInternal(uid, value);
	}

	public void saveToStat(double value) {
        statValue = value;
	}

	public void saveToStat(int value) {
        statValue = value;
    }

	protected boolean hasAcceptableValue() {
        return isAcceptableValue(statValue);
    }

    protected boolean isAcceptableValue(Object value) {
        return true;
    }

	/**
	 * For example, a sum stat named "coins" holding 5 gives {"coins":{"$sum":5}}.
	 */
	protected JSONObject toBulkFormat() throws Exception {
        if (null == statValue) {
            throw new IllegalStateException("value is missing! Run saveToStat first providing a valid stat value!");
        }
        JSONObject parentObj = new JSONObject();
        JSONObject childObj = new JSONObject();
        childObj.put("$" + getStatType(), statValue);
		parentObj.put(statName,childObj);
		return parentObj;
	}
}
