// Stand-in for the Facebook Audience Network SDK (not rebuilt): what an interstitial tells its
// listener.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
