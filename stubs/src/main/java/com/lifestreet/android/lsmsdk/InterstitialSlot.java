// Stand-in for the ad network's SDK (com.lifestreet.android.lsmsdk), which can't be had here.
package com.lifestreet.android.lsmsdk;

import android.content.Context;

/**
 * A full-screen ad slot. loadAd delivers a blank ad at once and presents it; it stays up until
 * the host calls dismissPresented, as a user closing it would.
 */
public class InterstitialSlot {
    private static InterstitialSlot presented;
    private final InterstitialAdapter<InterstitialSlot> adapter = new InterstitialAdapter<InterstitialSlot>();
    private String slotTag;
    private SlotTargeting targeting;
    private SlotListener listener;

    public InterstitialSlot(Context context) {
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public void setTargeting(SlotTargeting targeting) {
        this.targeting = targeting;
    }

    public void setListener(SlotListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        presented = this;
        listener.onReceiveInterstitialAd(adapter, null);
        listener.onPresentInterstitialScreen(adapter, null);
    }

    public void destroy() {
        if (presented == this) {
            presented = null;
        }
    }

    /** Host side: closes the interstitial on screen, if there is one, and tells its listener. */
    public static void dismissPresented() {
        InterstitialSlot slot = presented;
        if (slot != null) {
            presented = null;
            slot.listener.onDismissInterstitialScreen(slot.adapter, null);
        }
    }
}
