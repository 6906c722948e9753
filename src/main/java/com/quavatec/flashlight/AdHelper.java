/*
 * Coordinates interstitial and banner ads from the Facebook Audience Network and Google AdMob SDKs
 * for whichever Activity last called getInstance, with on/off switches and ad unit IDs read from
 * string and array resources. onResume preloads one exit interstitial and builds one
 * MyInterstitial per configured action; each preloads an ad from both SDKs and retries failed
 * loads. showInterstitialForActionName finds the matching entry, which shows only on every Nth
 * request and tries the preferred SDK first. addBanner puts one SDK's banner in a container and
 * swaps in the other's depending on load results. onResume must run first, or no action is found
 * and the exit path just finishes the activity.
 */
package com.quavatec.flashlight;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class AdHelper {

    /**
     * Single shared helper; getInstance reuses it across activities and only rebinds its context.
     */
    private static AdHelper mInstance;
    /**
     * Optional callback told by name when an action interstitial is shown or closed.
     */
    InterstitialInterface mInterstitialInterface;
    /**
     * Current activity, used for resources, ad construction and finish(); replaced on every
     * getInstance call, while ad objects built earlier were constructed with the activity current
     * at that time.
     */
    Activity mContext;
    /**
     * Static, so it is shared process-wide: set from show results and displayed callbacks, cleared
     * on dismiss or when a finishing activity stops.
     */
    static boolean isInterstitialDisplayed = false;
    /**
     * True only from an app-start request until that ad loads or fails, so an ad that loads after
     * onStop is not shown.
     */
    boolean showAppStart = false;
    InterstitialAd appExit_facebook;
    /**
     * Never reset, and the helper is a singleton, so the exit ad gets at most four load attempts
     * in total: the first load plus three retries from onError.
     */
    int appExit_facebook_tryCounter = 0;
    /**
     * One entry per configured action, filled once by onResume.
     */
    ArrayList<MyInterstitial> actionsAd = new ArrayList<>();

    public AdHelper(Activity c) {
        this.mContext = c;
    }

    /**
     * Synchronized so simultaneous first calls create a single instance; the context is
     * overwritten even when the instance already exists.
     */
    public synchronized static AdHelper getInstance(Activity c) {
        if (mInstance == null) {
            mInstance = new AdHelper(c);
        }
        mInstance.mContext = c;
        return mInstance;
    }

    public void setListener(InterstitialInterface i) {
        this.mInterstitialInterface = i;
    }

    /**
     * Meant for the activity's onStop: cancels any pending app-start show and clears the displayed
     * flag only when the activity is finishing.
     */
    public void onStop() {
        showAppStart = false;
        if (this.mContext.isFinishing()) {
            isInterstitialDisplayed = false;
        }
    }

    /**
     * Safe to call on every resume: the exit ad is created only while null and the action list
     * only while empty.
     */
    public void onResume() {

        if (this.mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {
            // An ad unit ID of "0" disables the exit ad.
            if (!this.mContext.getString(R.string.appExit_facebook).equalsIgnoreCase("0")) {
                if (appExit_facebook == null) {
                    appExit_facebook = new InterstitialAd(mContext, mContext.getString(R.string.appExit_facebook));

                    appExit_facebook.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onInterstitialDisplayed(Ad ad) {
                            // The activity finishes as soon as the exit ad appears, so dismissing
                            // the ad lands on whatever is beneath it.
                            if (mContext != null && !mContext.isFinishing()) {
                                isInterstitialDisplayed = true;
                                mContext.finish();
                            }
                        }

                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            isInterstitialDisplayed = false;
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Counts failures and reloads while the count stays below four.
                            appExit_facebook_tryCounter++;
                            if (appExit_facebook_tryCounter < 4 && appExit_facebook != null) {
                                appExit_facebook.loadAd();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                    });
                    appExit_facebook.loadAd();
                }
            }
        }

        // Only on the first resume, or while an earlier build produced no actions.
        if (actionsAd.size() == 0) {
            String names[] = this.mContext.getResources().getStringArray(R.array.actionNames);
            String facebook[] = this.mContext.getResources().getStringArray(R.array.actionFacebook);
            String admob[] = this.mContext.getResources().getStringArray(R.array.actionAdMob);
            String fire[] = this.mContext.getResources().getStringArray(R.array.actionFire);

            // The four arrays are parallel: index i of each describes one action. A length
            // mismatch shows a long toast and leaves the list empty; a non-numeric fire entry
            // makes Integer.valueOf throw NumberFormatException.
            if (names.length == facebook.length && names.length == admob.length && names.length == fire.length) {
                for (int i = 0; i < names.length; i++) {
                    actionsAd.add(new
                            MyInterstitial(names[i], facebook[i], admob[i], Integer.valueOf(fire[i])));
                }
            } else {
                Toast.makeText(this.mContext, "Podesavanja za akcije nisu ispravna!", Toast.LENGTH_LONG).show();
            }
        }
    }

    public interface InterstitialInterface {
        public void interstitialShow(String name);

        public void interstitialClose(String name);
    }

    /**
     * Exit path: if the exit ad is loaded it is shown and its displayed callback finishes the
     * activity; otherwise, or if show throws, the activity finishes at once.
     */
    public void showAppExitInterstitial() {

        if (this.mContext.getString(R.string.showAppExit).equalsIgnoreCase("YES")) {
            if (appExit_facebook != null && appExit_facebook.isAdLoaded()) {

                try {
                    appExit_facebook.show();
                } catch (Exception e) {
                    if (mContext != null && !mContext.isFinishing())
                        mContext.finish();
                }
            } else {
                if (mContext != null && !mContext.isFinishing())
                    mContext.finish();
            }
        } else {
            if (mContext != null && !mContext.isFinishing())
                mContext.finish();
        }
    }

    /**
     * Builds a fresh ad on every call and shows it from onAdLoaded, provided onStop or an error
     * has not cleared showAppStart in between.
     */
    public void showAppStartInterstitial() {
        if (this.mContext.getString(R.string.showAppStart).equalsIgnoreCase("YES")) {
            showAppStart = true;
            final InterstitialAd facebookAd = new InterstitialAd(mContext, mContext.getString(R.string.appStart_facebook));
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    isInterstitialDisplayed = true;
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    isInterstitialDisplayed = false;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load ends the request, so nothing is shown for this start.
                    if (showAppStart)
                        showAppStart = false;
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (showAppStart) {
                        if (facebookAd != null)
                            try {
                                facebookAd.show();
                            } catch (Exception e) {

                            }
                        // Cleared after one attempt so the same request never shows twice.
                        showAppStart = false;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            facebookAd.loadAd();
        }
    }

    /**
     * The first case-insensitive name match decides; the shared flag records whether an ad was
     * actually shown. An unknown name shows a long toast and returns false.
     */
    public boolean showInterstitialForActionName(String name) {
        boolean result;
        for (int i = 0; i < actionsAd.size(); i++) {
            if (actionsAd.get(i).name.equalsIgnoreCase(name)) {
                result = actionsAd.get(i).showInterstitial();
                isInterstitialDisplayed = result;
                return result;
            }
        }
        Toast.makeText(this.mContext, "Akcija ne postoji!", Toast.LENGTH_LONG).show();
        result = false;
        return result;
    }

    /**
     * Non-static inner class, so its listeners read the enclosing helper's mContext and
     * mInterstitialInterface.
     */
    public class MyInterstitial {

        String name;
        InterstitialAd facebookAd;
        int facebookAdTryCounter = 0, adMobAdTryCounter = 0;
        com.google.android.gms.ads.InterstitialAd adMobAd;
        /**
         * Show on every actionFire-th request; 0 disables the action.
         */
        int actionFire;
        /**
         * Request counter; it is incremented only when actionFire is non-zero and is never reset.
         */
        int currentActionFire = 0;

        public MyInterstitial(String n, String facebookId, String adMobId, int f) {
            name = n;
            actionFire = f;

            // Both SDK ads are preloaded here, so either can serve as the fallback when the action
            // fires.
            facebookAd = new InterstitialAd(mContext, facebookId);
            facebookAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialClose(name);
                    }
                    // After a dismissal the retry count resets and the next ad preloads, so the
                    // following trigger has one ready.
                    facebookAdTryCounter = 0;
                    if (facebookAd != null) facebookAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Up to three retries after the first failure; a later dismissal resets the
                    // count.
                    facebookAdTryCounter++;
                    if (facebookAdTryCounter < 4 && facebookAd != null) {
                        facebookAd.loadAd();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            facebookAd.loadAd();

            // Same preload-and-retry scheme as the Facebook ad, using a fresh AdRequest for each
            // load.
            adMobAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            adMobAd.setAdUnitId(adMobId);
            adMobAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialClose(name);
                    }
                    adMobAdTryCounter = 0;
                    AdRequest adRequest = new AdRequest.Builder().build();
                    if (adMobAd != null) adMobAd.loadAd(adRequest);

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                    adMobAdTryCounter++;
                    if (adMobAdTryCounter < 4 && adMobAd != null) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adMobAd.loadAd(adRequest);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adMobAd.loadAd(adRequest);
        }

        /**
         * Facebook first: shows the Facebook ad if it is loaded and returns false if show throws.
         * Otherwise it calls show on the AdMob ad and returns true; both shown paths notify the
         * listener.
         */
        boolean fbAdMobMC() {
            boolean result = false;
            if (facebookAd != null && facebookAd.isAdLoaded()) {
                try {
                    facebookAd.show();
                    result = true;
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialShow(name);
                    }
                } catch (Exception e) {
                    result = false;
                }
            } else {
                result = true;
                adMobAd.show();
                if (mInterstitialInterface != null) {
                    mInterstitialInterface.interstitialShow(name);
                }
            }
            return result;
        }

        /**
         * AdMob first: shows the AdMob ad if it is loaded, otherwise tries Facebook show and
         * returns false only if that throws.
         */
        boolean adMobFbMC() {
            boolean result = false;
            if (adMobAd != null && adMobAd.isLoaded()) {
                result = true;
                adMobAd.show();
                if (mInterstitialInterface != null) {
                    mInterstitialInterface.interstitialShow(name);
                }
            } else {
                try {
                    facebookAd.show();
                    result = true;
                    if (mInterstitialInterface != null) {
                        mInterstitialInterface.interstitialShow(name);
                    }
                } catch (Exception e) {
                    result = false;
                }
            }
            return result;
        }

        /**
         * Example with actionFire 3: requests 1 and 2 return false, requests 3 and 6 try to show.
         * An adsPriority of "2" means AdMob first; any other value means Facebook first.
         */
        public boolean showInterstitial() {
            boolean result = false;

            if (actionFire != 0) {
                currentActionFire++;
                if (currentActionFire % actionFire == 0) {
                    if (mContext.getString(R.string.adsPriority).equalsIgnoreCase("2")) {
                        result = adMobFbMC();
                    } else {
                        result = fbAdMobMC();
                    }
                }
            }
            return result;
        }
    }

    /**
     * The AdMob banner goes in first. When it fails and is still the only child, the Facebook
     * banner is loaded and swapped in on success; if Facebook then fails, the container is
     * emptied.
     */
    void adMobFollowedByFbBanner(final AdView adViewFacebook, final com.google.android.gms.ads.AdView adViewAdMob, final ViewGroup viewR) {
        adViewAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Lets a later AdMob load replace a Facebook banner that was swapped in earlier.
                if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob != null) {
                    viewR.removeAllViews();
                    viewR.addView(adViewAdMob);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // Acts only while AdMob is still the single child, so repeated failures after a
                // swap do nothing.
                if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView && adViewFacebook != null) {
                    adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            if (viewR != null)
                                viewR.removeAllViews();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView && adViewFacebook != null) {
                                viewR.removeAllViews();
                                viewR.addView(adViewFacebook);
                                if (adViewAdMob != null) {
                                    // The replaced AdMob view is destroyed once Facebook takes its
                                    // place.
                                    adViewAdMob.destroy();
                                }
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {

                        }
                    });
                    // A Facebook banner ID of "0" skips the fallback load, leaving the failed
                    // AdMob view in place.
                    if (!mContext.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
                        adViewFacebook.loadAd();
                    }
                }
            }
        });
        // The view is added before loading, so the container check in the callbacks sees it as the
        // single child.
        if (viewR != null) {
            viewR.addView(adViewAdMob);
        }

        // An AdMob banner ID of "0" adds the view but never loads it.
        if (!mContext.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewAdMob.loadAd(adRequest);
        }

    }

    /**
     * Mirror of the AdMob-first flow: the Facebook banner goes in first, each error while it is
     * still shown sets up and loads AdMob, which replaces it on success, and a later Facebook load
     * swaps back.
     */
    void fbFollowedByAdMobBanner(final AdView adViewFacebook, final com.google.android.gms.ads.AdView adViewAdMob, final ViewGroup viewR) {
        adViewFacebook.setAdListener(new com.facebook.ads.AdListener() {
            // Consecutive error count, kept per listener and reset on a successful load; on the
            // fourth error auto-refresh is disabled and the Facebook view destroyed.
            int facebookBannerTryCounter = 0;

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors arriving with a null AdError are ignored and not counted.
                if (adError != null) {

                    if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob != null) {

                        adViewAdMob.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.facebook.ads.AdView && adViewAdMob != null) {
                                    viewR.removeAllViews();
                                    viewR.addView(adViewAdMob);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {
                                super.onAdFailedToLoad(i);
                            }
                        });

                        if (!mContext.getString(R.string.banner_adMob).equalsIgnoreCase("0")) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            adViewAdMob.loadAd(adRequest);
                        }
                    }

                    facebookBannerTryCounter++;
                    if (facebookBannerTryCounter > 3) {
                        if (adViewFacebook != null) {
                            adViewFacebook.disableAutoRefresh();
                            adViewFacebook.destroy();
                        }
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                facebookBannerTryCounter = 0;
                // Swaps back from AdMob to Facebook when Facebook loads later, destroying the
                // AdMob view.
                if (viewR != null && viewR.getChildCount() == 1 && viewR.getChildAt(0) instanceof com.google.android.gms.ads.AdView && adViewFacebook != null) {
                    viewR.removeAllViews();
                    viewR.addView(adViewFacebook);
                    if (adViewAdMob != null) {
                        adViewAdMob.destroy();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        if (viewR != null) {
            viewR.addView(adViewFacebook);
        }

        if (!mContext.getString(R.string.banner_facebook).equalsIgnoreCase("0")) {
            adViewFacebook.loadAd();
        }

    }

    /**
     * Does nothing unless the container is non-null and showBanner is YES.
     */
    public void addBanner(final ViewGroup viewR) {

        if (viewR != null && mContext.getString(R.string.showBanner).equalsIgnoreCase("YES")) {

            // Clears earlier banners so repeated calls don't stack views.
            viewR.removeAllViews();

            final DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // approximate screen diagonal in inches
            double inches = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels) / displayMetrics.densityDpi;

            com.google.android.gms.ads.AdView adViewAdMob = new com.google.android.gms.ads.AdView(this.mContext);
            adViewAdMob.setAdUnitId(mContext.getString(R.string.banner_adMob));
            // SMART_BANNER lets AdMob size the banner to the screen width.
            adViewAdMob.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);

            final AdView adViewFacebook;
            if (inches > 6.0) {
                adViewFacebook = new AdView(mContext, mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
            } else {
                adViewFacebook = new AdView(mContext, mContext.getString(R.string.banner_facebook), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }

            // Here "1" means Facebook first and any other value AdMob first, whereas interstitials
            // treat "2" as AdMob first; a value other than "1" or "2" therefore gives
            // Facebook-first interstitials but AdMob-first banners.
            if (mContext.getString(R.string.adsPriority).equalsIgnoreCase("1")) {
                fbFollowedByAdMobBanner(adViewFacebook, adViewAdMob, viewR);
            } else {
                adMobFollowedByFbBanner(adViewFacebook, adViewAdMob, viewR);
            }
        }
    }

}
