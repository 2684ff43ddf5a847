// Stand-in for the ad network's SDK (com.lifestreet.android.lsmsdk), which can't be had here.
package com.lifestreet.android.lsmsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A banner slot. loadAd shows a blank banner; pause, resume and destroy only change its state,
 * which the host reads with getState.
 */
public class SlotView extends View {
    private String slotTag;
    private SlotTargeting targeting;
    private String state = "new";

    public SlotView(Context context) {
        super(context);
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public void setTargeting(SlotTargeting targeting) {
        this.targeting = targeting;
    }

    public void loadAd() {
        setBackgroundColor(Color.WHITE);
        state = "loaded";
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }

    /** Host side: "new", "loaded", "paused", "resumed" or "destroyed". */
    public String getState() {
        return state;
    }
}
