// Stand-in for the Apptentive client SDK, whose version with this API can't be had here.
package com.apptentive.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.apptentive.android.sdk.module.messagecenter.UnreadMessagesListener;
import com.apptentive.android.sdk.module.rating.IRatingProvider;
import com.apptentive.android.sdk.module.survey.OnSurveyFinishedListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The client of the feedback service, kept plain: it keeps what the app gives it (person data,
 * email, listeners, rating provider and its args, each engaged event with its data). Its host
 * side plays the service: it sets the events that have an interaction (none by default), delivers
 * unread messages and finishes a survey.
 */
public class Apptentive {
    private static Activity activity;
    private static Activity messageCenterActivity;
    private static final Map<String, String> personData = new LinkedHashMap<String, String>();
    private static String initialUserEmail;
    private static OnSurveyFinishedListener surveyListener;
    private static UnreadMessagesListener unreadListener;
    private static IRatingProvider ratingProvider;
    private static final Map<String, String> ratingProviderArgs = new LinkedHashMap<String, String>();
    private static final List<Object[]> engaged = new ArrayList<Object[]>();
    private static final Set<String> interactions = new HashSet<String>();
    private static int unreadMessages;

    public static void onStart(Activity started) {
        activity = started;
    }

    public static void onStop(Activity stopped) {
        if (activity == stopped) {
            activity = null;
        }
    }

    public static void addCustomPersonData(Context context, String key, String value) {
        personData.put(key, value);
    }

    public static void setInitialUserEmail(Context context, String email) {
        initialUserEmail = email;
    }

    public static void setOnSurveyFinishedListener(OnSurveyFinishedListener listener) {
        surveyListener = listener;
    }

    public static void setUnreadMessagesListener(UnreadMessagesListener listener) {
        unreadListener = listener;
    }

    /** Records the event and its data; true when an interaction is set for it. */
    public static boolean engage(Activity activity, String event, Map<String, Object> customData, Object extra) {
        engaged.add(new Object[] {event, customData});
        return interactions.contains(event);
    }

    public static boolean willShowInteraction(Context context, String event) {
        return interactions.contains(event);
    }

    public static void setRatingProvider(IRatingProvider provider) {
        ratingProvider = provider;
    }

    public static void putRatingProviderArg(String key, String value) {
        ratingProviderArgs.put(key, value);
    }

    public static int getUnreadMessageCount(Context context) {
        return unreadMessages;
    }

    public static void showMessageCenter(Activity activity) {
        messageCenterActivity = activity;
    }

    /** Host side: whether engaging this event shows an interaction. */
    public static void setInteraction(String event, boolean shown) {
        if (shown) {
            interactions.add(event);
        } else {
            interactions.remove(event);
        }
    }

    /** Host side: new messages arrive; the unread count grows and the listener hears it. */
    public static void deliverUnreadMessages(int count) {
        unreadMessages += count;
        if (unreadListener != null) {
            unreadListener.onUnreadMessageCountChanged(unreadMessages);
        }
    }

    /** Host side: the user leaves a survey, completed or not. */
    public static void finishSurvey(boolean completed) {
        if (surveyListener != null) {
            surveyListener.onSurveyFinished(completed);
        }
    }

    /** Host side: the activity between onStart and onStop, else null. */
    public static Activity getStartedActivity() {
        return activity;
    }

    /** Host side: the activity the message center was last shown over. */
    public static Activity getMessageCenterActivity() {
        return messageCenterActivity;
    }

    public static Map<String, String> getPersonData() {
        return personData;
    }

    public static String getInitialUserEmail() {
        return initialUserEmail;
    }

    public static IRatingProvider getRatingProvider() {
        return ratingProvider;
    }

    public static Map<String, String> getRatingProviderArgs() {
        return ratingProviderArgs;
    }

    /** Host side: each engaged event, {name, custom data}, oldest first. */
    public static List<Object[]> getEngaged() {
        return engaged;
    }

    /** Host side: forgets all it was given and set, for a test's fresh start. */
    public static void reset() {
        activity = messageCenterActivity = null;
        personData.clear();
        initialUserEmail = null;
        surveyListener = null;
        unreadListener = null;
        ratingProvider = null;
        ratingProviderArgs.clear();
        engaged.clear();
        interactions.clear();
        unreadMessages = 0;
    }
}
