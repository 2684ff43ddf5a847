/*
 * Exercises AirFacebookExtension under Robolectric with the SDK's background work collected in
 * tasks and its app-event logging turned on. Every created event can then be read back from the
 * FacebookSDK.AppEvents log. logAppEvent calls LogAppEvent and parses the single event that call
 * logged. The tests cover the four argument signatures chosen by id, an unknown id, and
 * AppInviteURIActivity with and without app link data in its intent.
 */
package com.galrovex.splintr.ane.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.facebook.LoggingBehavior;
import com.facebook.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AirFacebookExtensionTest {
    /** The SDK's background work (queueing and flushing events, deferred app links): kept, never run. */
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    private FREContext context;

    @Before
    public void setUp() {
        // Set before the context is created, so any work the extension or SDK schedules ends up in
        // tasks.
        Settings.setExecutor(tasks::add);
        // Debug mode with APP_EVENTS logging makes the SDK log each created event, which is what
        // events() reads.
        Settings.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Settings.setIsDebugEnabled(true);
        context = new AirFacebookExtension().createContext("");
        context.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private List<String> events() {
        List<String> events = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event")) {
                // Keeps the JSON from the first { through the last } of each Created app event
                // message.
                events.add(item.msg.substring(item.msg.indexOf('{'), item.msg.lastIndexOf('}') + 1));
            }
        }
        return events;
    }

    /** Calls LogAppEvent as AIR does, and returns the app event the SDK logged for it. */
    private JSONObject logAppEvent(FREObject... args) throws Exception {
        // Counting before and after makes the call add exactly one event and returns only that
        // one, even with earlier events in the log.
        int before = events().size();
        assertNull(context.getFunctions().get("LogAppEvent").call(context, args));
        assertEquals(before + 1, events().size());
        return new JSONObject(events().get(before));
    }

    private static FREArray strings(String... values) throws Exception {
        FREArray array = FREArray.newArray(values.length);
        for (int i = 0; i < values.length; i++) {
            array.setObjectAt(i, FREObject.newObject(values[i]));
        }
        return array;
    }

    @Test
    public void logAppEventPassesEachSignaturesValues() throws Exception {
        FREArray keys = strings("level", "mode");
        // Signature 1 carries only the name, so the event has no _valueToSum and no parameters.
        JSONObject event = logAppEvent(FREObject.newObject(1), FREObject.newObject("opened"));
        assertEquals("opened", event.getString("_eventName"));
        assertFalse(event.has("_valueToSum") || event.has("level"));

        // Signature 2 adds key and value arrays, which are logged as string parameters.
        event = logAppEvent(FREObject.newObject(2), FREObject.newObject("won"), keys, strings("3", "hard"));
        assertEquals("won", event.getString("_eventName"));
        assertEquals("3", event.getString("level"));
        assertEquals("hard", event.getString("mode"));
        assertFalse(event.has("_valueToSum"));

        // Signature 3 passes null arrays and a value to sum, 2.5.
        event = logAppEvent(FREObject.newObject(3), FREObject.newObject("spent"), null, null, FREObject.newObject(2.5));
        assertEquals("spent", event.getString("_eventName"));
        assertEquals(2.5, event.getDouble("_valueToSum"), 0);
        assertFalse(event.has("level"));

        // Signature 4 combines the parameters with a value to sum, 7.25.
        event = logAppEvent(FREObject.newObject(4), FREObject.newObject("won"), keys, strings("4", "easy"), FREObject.newObject(7.25));
        assertEquals("won", event.getString("_eventName"));
        assertEquals(7.25, event.getDouble("_valueToSum"), 0);
        assertEquals("4", event.getString("level"));
        assertEquals("easy", event.getString("mode"));
    }

    @Test
    public void anUnknownSignatureIsOnlyLogged() throws Exception {
        // Id 9 matches no signature: no event is created and no task is queued, and only a line
        // under the AirFacebook tag is logged.
        assertNull(context.getFunctions().get("LogAppEvent").call(context,
                new FREObject[] {FREObject.newObject(9), FREObject.newObject("ignored")}));
        assertTrue(events().isEmpty());
        assertTrue(tasks.isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AirFacebook")) {
            logged |= item.msg.equals("signature ID does not match any options");
        }
        assertTrue(logged);
    }

    @Test
    public void appInviteTakesTheAppLinkTarget() {
        Bundle appLinkData = new Bundle();
        // The target_url inside al_applink_data is expected to become the activity's static
        // appLinkUri.
        appLinkData.putString("target_url", "https://example.com/invite?from=7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppInviteURIActivity.class)
                .putExtra("al_applink_data", appLinkData);
        Activity activity = Robolectric.buildActivity(AppInviteURIActivity.class, intent).create().get();
        assertEquals(Uri.parse("https://example.com/invite?from=7"), AppInviteURIActivity.appLinkUri);
        // The activity finishes right after create and, with a link present, schedules no SDK
        // task.
        assertTrue(activity.isFinishing());
        assertTrue(tasks.isEmpty());
    }

    @Test
    public void appInviteWithoutAnAppLinkAsksForDeferredData() {
        // A stale value is set first so the test shows that a launch without link data clears it
        // to null.
        AppInviteURIActivity.appLinkUri = Uri.parse("https://example.com/old");
        Activity activity = Robolectric.buildActivity(AppInviteURIActivity.class).create().get();
        assertNull(AppInviteURIActivity.appLinkUri);
        assertTrue(activity.isFinishing());
        // Without a link, exactly one SDK task is queued instead.
        assertEquals(1, tasks.size());
    }
}
