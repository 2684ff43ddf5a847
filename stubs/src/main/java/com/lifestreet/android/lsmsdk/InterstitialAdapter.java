// Stand-in for the ad network's SDK (com.lifestreet.android.lsmsdk), which can't be had here.
package com.lifestreet.android.lsmsdk;

/** What serves an interstitial's ads; the listener is told which one. */
public class InterstitialAdapter<T> {
}
