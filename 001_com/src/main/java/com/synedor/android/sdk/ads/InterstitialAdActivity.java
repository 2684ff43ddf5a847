/*
 * Full-screen interstitial ad screen. onCreate reads the user id from the launching intent, builds
 * an InterstitialSlot with fixed targeting, registers the activity as its listener and starts
 * loading. The ad SDK then drives the activity through SlotListener callbacks. When the ad is
 * presented, it posts an ad_shown analytics event for that user. A close, a failed interstitial
 * load or a dismissal destroys the slot and finishes the activity.
 */
package com.synedor.android.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.synedor.android.sdk.analytics.SYNEDORAnalyticsAdShown;
import com.lifestreet.android.lsmsdk.BannerAdapter;
import com.lifestreet.android.lsmsdk.InterstitialAdapter;
import com.lifestreet.android.lsmsdk.InterstitialSlot;
import com.lifestreet.android.lsmsdk.SlotListener;
import com.lifestreet.android.lsmsdk.SlotTargeting;
import com.lifestreet.android.lsmsdk.SlotView;

import java.util.HashMap;

public class InterstitialAdActivity extends Activity implements SlotListener {
    protected final String SYNEDOR_SLOT_TAG = "http://mobile-android.lfstmedia.com/m2/slot113017?ad_size=320x480&adkey=013";
    private InterstitialSlot mInterstitialSlot;
    /**
     * Set from the "UserID" intent extra. If the launcher omits it, this is null, and the ad_shown
     * post in onPresentInterstitialScreen returns early without sending anything.
     */
    private String userId;

    /**
     * Builds one fixed SlotTargeting for every user and attaches it to the slot. onCreate calls
     * this before loadAd, so the targeting is already set when loading starts.
     */
    private void setupSlotTargeting(InterstitialSlot slot) {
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
        // The title bar can only be removed before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        userId = intent.getStringExtra("UserID");

        // An empty full-screen container becomes the content; the slot itself is never added to
        // this layout.
        RelativeLayout frame = new RelativeLayout(this);
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(frame);

        // Tag, listener and targeting are all set before loadAd, so the callbacks below are in
        // place for this load.
        mInterstitialSlot = new InterstitialSlot(this);
        mInterstitialSlot.setSlotTag(SYNEDOR_SLOT_TAG);
        mInterstitialSlot.setListener(this);
        setupSlotTargeting(mInterstitialSlot);

        mInterstitialSlot.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Leaving the ad by back, or the system ending the activity, releases the slot too.
        mInterstitialSlot.destroy();
        super.onDestroy();
    }

    /**
     * The banner callbacks and several interstitial ones are left empty; only close, interstitial
     * failure, presentation and dismissal act.
     */
    @Override
    public void onReceiveAd(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onFailedToReceiveAd(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onPresentScreen(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onDismissScreen(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onLeaveApplication(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onClick(BannerAdapter<?> bannerAdapter, View view) {}

    @Override
    public void onClose(BannerAdapter<?> bannerAdapter, View view) {
        // Finishing leads to onDestroy, which calls destroy on this same slot a second time.
        mInterstitialSlot.destroy();
        this.finish();
    }

    @Override
    public void onDestroyCustomEventBannerAdapter(BannerAdapter<?> bannerAdapter, String s) {}

    @Override
    public void onDestroyCustomEventInterstitialAdapter(InterstitialAdapter<?> interstitialAdapter, String s) {}

    @Override
    public void onFailedToLoadSlotView(SlotView slotView) {}

    @Override
    public void onFailedToReceiveInterstitialAd(InterstitialAdapter<?> slotAdapter, Object obj) {
        // A failed interstitial load ends the screen at once rather than leaving the empty
        // container showing.
        mInterstitialSlot.destroy();
        this.finish();
    }

    @Override
    public void onReceiveInterstitialAd(InterstitialAdapter<?> slotAdapter, Object obj) {
    }

    @Override
    public void onLeaveApplicationInterstitial(InterstitialAdapter<?> interstitialAdapter, Object obj) {
    }

    @Override
    public void onPresentInterstitialScreen(
            InterstitialAdapter<?> interstitialAdapter, final Object obj) {
        Toast.makeText(this, "onPresentInterstitialScreen", Toast.LENGTH_SHORT).show();
        // The map must hold network_name, or SYNEDORAnalyticsAdShown.post throws
        // IllegalArgumentException.
        HashMap<String, Object> options = new HashMap<>(2);
        // buildRequestBody later puts uid and timestamp into this same map, so it ends up with
        // three entries. The capacity of 2 only sizes the first allocation.
        options.put("network_name", "lsm");

        // A new analytics object is made for each event and reads the shared SYNEDORConfig. Errors
        // while sending are caught and logged by the base class, so they do not reach this
        // callback.
        SYNEDORAnalyticsAdShown analytics = new SYNEDORAnalyticsAdShown();
        analytics.post(userId, options);

    }

    @Override
    public void onClickInterstitialAd(InterstitialAdapter<?> interstitialAdapter,
            Object obj) {
        
    }

    @Override
    public void onDismissInterstitialScreen(final InterstitialAdapter<?> interstitialAdapter, Object obj) {
        mInterstitialSlot.destroy();
        this.finish();
    }

}
