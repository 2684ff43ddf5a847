/*
 * Stat whose bulk entry holds its saved value under the "$min" key.
 */
package com.synedor.android.sdk.stats;

public class SYNEDORMinStat extends SYNEDORStat {
    public SYNEDORMinStat(String name){
        super(name);
    }

    @Override
    protected String getStatType() {
        return "min";
    }
}
