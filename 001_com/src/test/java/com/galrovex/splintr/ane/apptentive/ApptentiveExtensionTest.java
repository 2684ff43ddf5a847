/*
 * Checks ApptentiveExtension's functions against the static Apptentive class, which setUp resets
 * before every test. Calls go through the context's function map as AIR would. assertEvents
 * flattens the context's status events into code and level pairs and compares them with the
 * expected list. The tests cover user setup, activation, message counts, typed engagement data,
 * rating providers, custom person data, and the static context that the extension holds until
 * dispose.
 */
package com.galrovex.splintr.ane.apptentive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.rating.impl.AmazonAppstoreRatingProvider;
import com.apptentive.android.sdk.module.rating.impl.GooglePlayRatingProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApptentiveExtensionTest {
    private Activity activity;
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Before
    public void setUp() {
        // Apptentive is used only through static members, so it is reset before the new context is
        // created.
        Apptentive.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ApptentiveExtension().createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    private FREObject call(String name, FREObject... args) {
        return functions.get(name).call(context, args);
    }

    private static FREObject s(String value) throws Exception {
        return FREObject.newObject(value);
    }

    /**
     * Builds an FREArray of strings, the form that key and value arguments take.
     */
    private static FREArray array(String... values) throws Exception {
        FREArray array = FREArray.newArray(values.length);
        for (int i = 0; i < values.length; i++) {
            array.setObjectAt(i, s(values[i]));
        }
        return array;
    }

    private void assertEvents(String... codeAndLevel) {
        // Two slots per event, so (survey, true) and (survey, false) flatten to survey, true,
        // survey, false. Only the first two fields of each event are compared.
        String[] seen = new String[context.getStatusEvents().size() * 2];
        for (int i = 0; i < seen.length; i += 2) {
            System.arraycopy(context.getStatusEvents().get(i / 2), 0, seen, i, 2);
        }
        assertArrayEquals(codeAndLevel, seen);
    }

    @Test
    public void initializeSetsTheUserAndReportsFinishedSurveys() throws Exception {
        // A null email argument leaves the initial email unset. A second INITIALIZE then sets both
        // the user id and the email.
        call("INITIALIZE", s("player-17"), null);
        assertNull(Apptentive.getInitialUserEmail());
        call("INITIALIZE", s("player-18"), s("p18@example.com"));
        assertEquals("player-18", Apptentive.getPersonData().get("userId"));
        assertEquals("p18@example.com", Apptentive.getInitialUserEmail());
        assertSame(activity, Apptentive.getStartedActivity());
        // Each finished survey is expected to dispatch one survey event, with its flag as the
        // level.
        Apptentive.finishSurvey(true);
        Apptentive.finishSurvey(false);
        assertEvents("survey", "true", "survey", "false");
    }

    @Test
    public void activateAndDeactivateStartAndStopTheClient() {
        call("ACTIVATE");
        assertSame(activity, Apptentive.getStartedActivity());
        call("DEACTIVATE");
        assertNull(Apptentive.getStartedActivity());
    }

    @Test
    public void newMessagesAreCountedAndDispatched() throws Exception {
        // Deliveries of 2 and then 1 unread messages dispatch running totals, 2 and then 3.
        Apptentive.deliverUnreadMessages(2);
        Apptentive.deliverUnreadMessages(1);
        assertEvents("unread_messages", "2", "unread_messages", "3");
        assertEquals(3, call("MESSAGE_COUNT").getAsInt());
        // FORCE_MESSAGE_UPDATE is expected to return the same count as MESSAGE_COUNT.
        assertEquals(3, call("FORCE_MESSAGE_UPDATE").getAsInt());
    }

    @Test
    public void showMessageCenterShowsItOverTheGame() {
        call("SHOW_MESSAGE_CENTER");
        assertSame(activity, Apptentive.getMessageCenterActivity());
    }

    @Test
    public void engageEventHandsOnTypedDataAndAnswersFromTheInteractions() throws Exception {
        Apptentive.setInteraction("level_up", true);
        // Values arrive as strings and are typed by the extension: 42 becomes an Integer, -3.5 a
        // Double, and hard stays a String.
        assertTrue(call("ENGAGE_EVENT", s("level_up"), array("level", "score", "mode"), array("42", "-3.5", "hard")).getAsBool());
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("level", 42);
        data.put("score", -3.5);
        data.put("mode", "hard");
        assertEquals(data, Apptentive.getEngaged().get(0)[1]);
        // Null key and value arrays record the event with null data. main_menu has no interaction
        // set, so the answer is false.
        assertEquals(false, call("ENGAGE_EVENT", s("main_menu"), null, null).getAsBool());
        assertArrayEquals(new Object[] {"main_menu", null}, Apptentive.getEngaged().get(1));
        // A whole number beyond int stays a string, and the next value keeps its own key.
        call("ENGAGE_EVENT", s("won"), array("id", "mode"), array("12345678901", "hard"));
        data.clear();
        data.put("id", "12345678901");
        data.put("mode", "hard");
        assertEquals(data, Apptentive.getEngaged().get(2)[1]);
    }

    @Test
    public void willShowInteractionAnswersForTheEvent() throws Exception {
        Apptentive.setInteraction("level_up", true);
        assertTrue(call("WILL_SHOW_INTERACTION", s("level_up")).getAsBool());
    }

    @Test
    public void setRatingProviderSetsAKnownStoreAndItsArgsAndOnlyLogsAnotherMode() throws Exception {
        // Mode 0 selects the Google Play provider and passes the paired arrays as its arguments,
        // while mode 1 selects the Amazon provider.
        call("SET_RATING_PROVIDER", FREObject.newObject(0), array("package"), array("air.com.galrovex.PFGrassRoots"));
        assertTrue(Apptentive.getRatingProvider() instanceof GooglePlayRatingProvider);
        assertEquals("air.com.galrovex.PFGrassRoots", Apptentive.getRatingProviderArgs().get("package"));
        call("SET_RATING_PROVIDER", FREObject.newObject(1), null, null);
        assertTrue(Apptentive.getRatingProvider() instanceof AmazonAppstoreRatingProvider);
        // Mode 2 returns null and leaves the provider set earlier in place.
        assertNull(call("SET_RATING_PROVIDER", FREObject.newObject(2), null, null));
        assertTrue(Apptentive.getRatingProvider() instanceof AmazonAppstoreRatingProvider);
    }

    @Test
    public void addCustomUserDataPairsKeysWithValues() throws Exception {
        // Keys and values are paired by index, giving guild=owls and tier=gold.
        call("ADD_CUSTOM_USER_DATA", array("guild", "tier"), array("owls", "gold"));
        assertEquals("{guild=owls, tier=gold}", Apptentive.getPersonData().toString());
    }

    @Test
    public void theExtensionKeepsItsContextUntilDisposed() {
        // The extension keeps the created context in a static field, and dispose sets it back to
        // null.
        assertSame(context, ApptentiveExtension.context);
        context.dispose();
        assertNull(ApptentiveExtension.context);
    }
}
