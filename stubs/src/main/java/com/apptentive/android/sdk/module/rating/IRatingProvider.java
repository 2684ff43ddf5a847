// Stand-in for the Apptentive client SDK, whose version with this API can't be had here.
package com.apptentive.android.sdk.module.rating;

/** The app store that a rating prompt sends the user to. */
public interface IRatingProvider {
}
