// Stand-in for the Crashlytics SDK's report-sending callback (G), which can't be had here.
package com.crashlytics.android;

/** Asked before a crash report is sent; w answers whether it may be. */
interface G {
    Object a(aO event);
}
