package com.lorrazo.ads;

/**
 * The listener that broadcasts events of an {@link XAdBanner} or an {@link XAdInterstitial} Objects.
 *
 */
public interface XAdListener {

    /**
     * The ad is ready.
     * @param ad The ad that triggers this event.
     */
    void onAdReady(XAd ad);

    /**
     * The ad failed to load.
     * @param ad The ad that triggers this event.
     * @param error Error as an {@link XAdError} object.
     */
    void onAdFailed(XAd ad, XAdError error);

    /**
     * The ad is going to be displayed.
     * @param ad The ad that triggers this event.
     */
    void onAdPresent(XAd ad);

    /**
     * The ad has been dismissed and the application resumes.
     * @param ad The ad that triggers this event.
     */
    void onAdDismiss(XAd ad);

    /**
     * The application is about to be suspended and go to the background.
     *
     * @param ad The ad that triggers this event.
     */
    void onAdLeaveApplication(XAd ad);
}
