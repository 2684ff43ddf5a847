/*
 * Stat whose bulk entry holds its saved value under the "$max" key.
 */
package com.synedor.android.sdk.stats;

public class SYNEDORMaxStat extends SYNEDORStat {
    public SYNEDORMaxStat(String name){
        super(name);
    }

    @Override
    protected String getStatType() {
        return "max";
    }
}
