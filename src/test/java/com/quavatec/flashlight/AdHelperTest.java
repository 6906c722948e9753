/*
 * Checks two AdHelper behaviours under Robolectric. The first is the banner waterfall: one network
 * is asked for an ad, then the other. The second is the counter that shows an interstitial on
 * every Nth use of a named action. Both tests build the device with Device.setUp, launch the main
 * screen and take the AdHelper singleton from that activity.
 */
package com.quavatec.flashlight;

import static com.quavatec.flashlight.Device.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    /** A Facebook banner that counts how often it is asked for an ad. */
    static class FacebookBanner extends com.facebook.ads.AdView {
        /**
         * Incremented before delegating, so each load request is counted even though no real ad
         * arrives.
         */
        int loads;

        FacebookBanner(Context context) {
            super(context, "id", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        @Override
        public void loadAd() {
            loads++;
            super.loadAd();
        }
    }

    /** An AdMob banner that counts how often it is asked for an ad. */
    static class AdMobBanner extends com.google.android.gms.ads.AdView {
        int loads;

        AdMobBanner(Context context) {
            super(context);
        }

        @Override
        public void loadAd(AdRequest adRequest) {
            loads++;
            super.loadAd(adRequest);
        }
    }

    @Test
    public void bannerAsksTheOtherNetworkOnNoFill() {
        setUp(true, true);
        Flashlight main = launch(null).get();
        AdHelper ads = AdHelper.getInstance(main);
        // Each order runs against fresh banners and a fresh container, and must end with exactly
        // one load per banner, so the second network was asked after the first.
        for (boolean facebookFirst : new boolean[]{true, false}) {
            FacebookBanner facebook = new FacebookBanner(main);
            AdMobBanner adMob = new AdMobBanner(main);
            ViewGroup container = new RelativeLayout(main);
            if (facebookFirst) {
                ads.fbFollowedByAdMobBanner(facebook, adMob, container);
                // Facebook-first puts the Facebook view into the container at once, while
                // AdMob-first leaves the container empty.
                assertSame(facebook, container.getChildAt(0));
            } else {
                ads.adMobFollowedByFbBanner(facebook, adMob, container);
                assertEquals(0, container.getChildCount());
            }
            assertEquals(1, facebook.loads);
            assertEquals(1, adMob.loads);
        }

        // The Settings screen, opened from the main screen's button, must also fill its banner
        // slot with a Facebook view.
        Settings settings = open(main, R.id.settings_button, Settings.class).get();
        ViewGroup banner = settings.findViewById(R.id.adsdkContent);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void actionInterstitialShowsEveryNthTime() {
        // Nulls the static singleton so getInstance builds a new AdHelper with no action counts
        // left from an earlier test.
        ReflectionHelpers.setStaticField(AdHelper.class, "mInstance", null);
        setUp(true, true);
        Flashlight main = launch(null).get();
        AdHelper ads = AdHelper.getInstance(main);
        int fire = Integer.parseInt(main.getResources().getStringArray(R.array.actionFire)[0]);
        String name = main.getResources().getStringArray(R.array.actionNames)[0];

        // With fire = 3, calls 1 to 6 must return false, false, true, false, false, true; the
        // result is true exactly when time % fire == 0.
        for (int time = 1; time <= 2 * fire; time++) {
            assertEquals("time " + time, time % fire == 0, ads.showInterstitialForActionName(name));
        }
        // A name that is not in the action list returns false and shows the fixed toast text.
        assertFalse(ads.showInterstitialForActionName("Unknown"));
        assertEquals("Akcija ne postoji!", ShadowToast.getTextOfLatestToast());
    }
}
