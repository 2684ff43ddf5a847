package com.synedor.android.sdk.stats;

/**
 * All Stats must implement this.
 **/
interface SYNEDORStatInterface {

    /**
     * Sets the stat to the given value and posts it.
     *
     * @param  uid  User ID
     * @param  value  An int representing the value of the stat.
     */
    void post(String uid, int value);

    /**
     * Sets the stat to the given value and posts it.
     *
     * @param  uid  User ID
     * @param  value  A double representing the value of the stat.
     */
    void post(String uid, double value);
}
