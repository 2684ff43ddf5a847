// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only AIR itself provides.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An extension context: AIR calls its functions by name. The host side (setActivity,
 * getStatusEvents) does what the AIR runtime does: it gives the game's Activity and receives the
 * status events, in order, as ActionScript gets its StatusEvents.
 */
public abstract class FREContext {
    private Activity activity;
    private final List<String[]> statusEvents = new ArrayList<String[]>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        synchronized (statusEvents) {
            statusEvents.add(new String[] {code, level});
        }
    }

    /** Host side: the game's Activity, as AIR hands it to every context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Host side: the status events dispatched so far, each {code, level}, oldest first. */
    public List<String[]> getStatusEvents() {
        synchronized (statusEvents) {
            return new ArrayList<String[]>(statusEvents);
        }
    }
}
