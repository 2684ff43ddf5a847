/*
 * Shows a single full-screen ad view loaded from a fixed slot tag with fixed targeting. It ties
 * the view's pause, resume and destroy to the activity lifecycle.
 */
package com.synedor.android.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.lifestreet.android.lsmsdk.InterstitialSlot;
import com.lifestreet.android.lsmsdk.SlotTargeting;
import com.lifestreet.android.lsmsdk.SlotView;

public class SlotAdActivity extends Activity{

    /**
     * Slot tag for the full-screen view, requesting a 768x1024 ad.
     */
    protected final String SYNEDOR_SLOT_TAG = "http://mobile-android.lfstmedia.com/m2/slot112932?ad_size=768x1024&adkey=066";

    private InterstitialSlot mInterstitialSlot;
    /**
     * Created in onCreate. The lifecycle methods below check for null before forwarding to it.
     */
    SlotView sView;

    private void setupSlotTargeting(SlotView slot) {
        SlotTargeting targeting = new SlotTargeting();

        targeting.setAreaCode("925");
        targeting.setCity("Walnut Creek");
        targeting.setGender(SlotTargeting.Gender.MALE);
        targeting.setMetro("807");
        targeting.setRegion("CA");
        targeting.setZip("94598");

        slot.setTargeting(targeting);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar must be removed before content is set, so this precedes super.onCreate and
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        sView = new SlotView(this);
        sView.setSlotTag(SYNEDOR_SLOT_TAG);
        setupSlotTargeting(sView);
        // Fill-parent params make the view cover the whole window once it is the content view.
        // Targeting is attached before loadAd.
        sView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        setContentView(sView);
        sView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed after the activity's own teardown. onPause and onResume below
        // forward those steps to the view in the same way.
        super.onDestroy();
        if (sView != null)
            sView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sView != null)
            sView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sView != null)
            sView.resume();
    }

}
