// Stand-in for the Apptentive client SDK, whose version with this API can't be had here.
package com.apptentive.android.sdk.module.survey;

public interface OnSurveyFinishedListener {
    void onSurveyFinished(boolean completed);
}
