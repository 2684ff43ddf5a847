/*
 * Stat whose bulk entry holds its saved value under the "$rep" key.
 */
package com.synedor.android.sdk.stats;

public class SYNEDORReplaceStat extends SYNEDORStat {
    public SYNEDORReplaceStat(String name){
        super(name);
    }

    @Override
    protected String getStatType() {
        return "rep";
    }
}
