/*
 * Calls HockeyAppExtension's functions through its FREContext as AIR does, with a Robolectric
 * activity as host. Each test checks a visible effect: the default uncaught-exception handler, an
 * update task handed to the AsyncTask executor, a started FeedbackActivity whose url holds the app
 * id, and a usage time recorded by Tracking. setUp builds a fresh context and function map for
 * every test, and call looks up functions by name.
 */
package com.galrovex.ane.hockeyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.hockeyapp.android.ExceptionHandler;
import net.hockeyapp.android.FeedbackActivity;
import net.hockeyapp.android.Tracking;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppExtensionTest {
    /**
     * A 32-character hex id. The tests only check that it is passed through, for example into the
     * feedback url.
     */
    private static final String APP_ID = "0123456789abcdef0123456789abcdef";
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new HockeyAppExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    private FREObject call(String name, FREObject... args) {
        return functions.get(name).call(context, args);
    }

    @Test
    public void checkCrashesRegistersTheCrashHandler() throws Exception {
        assertNull(call("CheckCrashes", FREObject.newObject(APP_ID)));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }

    @Test
    public void checkUpdatesStartsTheUpdateCheck() throws Exception {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // The AsyncTask executor only collects tasks, so the update check is counted here but
        // never run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        assertNull(call("CheckUpdates", FREObject.newObject(APP_ID)));
        assertEquals(1, tasks.size());
    }

    @Test
    public void showFeedbackStartsTheFeedbackActivity() throws Exception {
        call("ShowFeedback", FREObject.newObject(APP_ID));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").contains(APP_ID));
    }

    @Test
    public void usageTimeIsRecordedBetweenStartAndStop() throws Exception {
        call("StartUsage");
        // With 1100 ms between StartUsage and StopUsage, the recorded usage time is expected to be
        // 1.
        Thread.sleep(1100);
        call("StopUsage");
        assertEquals(1, Tracking.getUsageTime(activity));
    }

    @Test
    public void aMissingAppIdIsSwallowed() {
        // Each call without arguments must return null and start no activity, so a missing id is
        // handled inside every function.
        assertNull(call("CheckCrashes"));
        assertNull(call("CheckUpdates"));
        assertNull(call("ShowFeedback"));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
