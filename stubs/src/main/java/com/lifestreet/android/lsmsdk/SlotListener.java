// Stand-in for the ad network's SDK (com.lifestreet.android.lsmsdk), which can't be had here.
package com.lifestreet.android.lsmsdk;

import android.view.View;

/** Hears what happens to a slot's banners and interstitials. */
public interface SlotListener {
    void onReceiveAd(BannerAdapter<?> bannerAdapter, View view);

    void onFailedToReceiveAd(BannerAdapter<?> bannerAdapter, View view);

    void onPresentScreen(BannerAdapter<?> bannerAdapter, View view);

    void onDismissScreen(BannerAdapter<?> bannerAdapter, View view);

    void onLeaveApplication(BannerAdapter<?> bannerAdapter, View view);

    void onClick(BannerAdapter<?> bannerAdapter, View view);

    void onClose(BannerAdapter<?> bannerAdapter, View view);

    void onDestroyCustomEventBannerAdapter(BannerAdapter<?> bannerAdapter, String s);

    void onDestroyCustomEventInterstitialAdapter(InterstitialAdapter<?> interstitialAdapter, String s);

    void onFailedToLoadSlotView(SlotView slotView);

    void onFailedToReceiveInterstitialAd(InterstitialAdapter<?> interstitialAdapter, Object obj);

    void onReceiveInterstitialAd(InterstitialAdapter<?> interstitialAdapter, Object obj);

    void onLeaveApplicationInterstitial(InterstitialAdapter<?> interstitialAdapter, Object obj);

    void onPresentInterstitialScreen(InterstitialAdapter<?> interstitialAdapter, Object obj);

    void onClickInterstitialAd(InterstitialAdapter<?> interstitialAdapter, Object obj);

    void onDismissInterstitialScreen(InterstitialAdapter<?> interstitialAdapter, Object obj);
}
