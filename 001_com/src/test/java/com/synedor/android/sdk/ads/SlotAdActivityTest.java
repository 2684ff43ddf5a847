/*
 * Checks that SlotAdActivity places its sView as the first child of its content view and passes
 * each lifecycle step on to it, read back through sView.getState: resumed, paused, resumed again,
 * then destroyed.
 */
package com.synedor.android.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlotAdActivityTest {
    @Test
    public void showsItsSlotViewAndPassesPauseResumeAndDestroyOn() {
        ActivityController<SlotAdActivity> controller = Robolectric.buildActivity(SlotAdActivity.class).setup();
        SlotAdActivity activity = controller.get();
        assertSame(activity.sView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("resumed", activity.sView.getState());
        controller.pause();
        assertEquals("paused", activity.sView.getState());
        controller.resume();
        assertEquals("resumed", activity.sView.getState());
        // Destroy is reached through pause and stop, in Android's lifecycle order, and the view's
        // state ends as destroyed.
        controller.pause().stop().destroy();
        assertEquals("destroyed", activity.sView.getState());
    }
}
