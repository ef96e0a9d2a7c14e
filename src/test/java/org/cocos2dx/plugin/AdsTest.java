/*
 * Drives AdsPlugin through its init, load, show and failure paths, checking the exact results it
 * reports and its loaded and loading flags. Every test starts with initAd already run, which
 * leaves three results in front, so the later checks read from index 3 on.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.MaxError;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lua.RunningGame;
import org.junit.Before;
import org.junit.Test;

public class AdsTest extends RunningGame {
    /**
     * Loaded and initialised afresh before each test.
     */
    private AdsPlugin ads;

    @Before
    public void initAds() {
        ads = load(AdsPlugin.class);
        ads.initAd("player-1");
        run(0);
    }

    @Test
    public void initReportsReadyAndLoadsBothAds() {
        // Init reports 4001, then code 2 with no position once for each of the two ads it loads.
        assertEquals(Arrays.asList("4001 init", "2 null", "2 null"), resultsOf(ads));
        assertTrue(ads.isAdsLoaded("lobby"));
        assertTrue(ads.isVideoLoaded("wheel"));
    }

    @Test
    public void interstitialIsShownClosedAndLoadedAgain() {
        ads.fetchInter(0);
        run(0);
        ads.showAd("{\"adPos\":\"lobby\"}");
        // Showing uses up the loaded interstitial until a new one loads.
        assertFalse(ads.isAdsLoaded("lobby"));
        run(6000);
        // The three results after init all carry the shown position "lobby". After six seconds
        // nothing more has been added, and the ad is loaded again.
        assertEquals(Arrays.asList("0 lobby", "1 lobby", "2 lobby"), resultsOf(ads).subList(3, 6));
        assertEquals(6, resultsOf(ads).size());
        assertTrue(ads.isAdsLoaded("lobby"));
    }

    @Test
    public void rewardedVideoRewardsClosesAndLoadsAgain() {
        ads.showVideoAd("{\"adPos\":\"wheel\"}");
        run(0);
        // The rewarded video reports 0, 1 and 2 for "wheel" without the clock moving.
        assertEquals(Arrays.asList("0 wheel", "1 wheel", "2 wheel"), resultsOf(ads).subList(3, 6));
        ads.fetchVideo(0);
        run(3000);
        assertTrue(ads.isVideoLoaded("wheel"));
    }

    @Test
    public void rewardedVideoThatFailsToDisplayIsReportedAsNotShown() {
        // MaxAd and MaxError are given as lambdas; only the ad unit and the message are needed.
        ads.onAdDisplayFailed(() -> ads.rewardedad_unit_id, () -> "display failed");
        run(3000);
        // A display failure of the rewarded unit adds "1 null" within three seconds, and no "2"
        // follows.
        assertEquals(Arrays.asList("4001 init", "2 null", "2 null", "1 null"), resultsOf(ads));
    }

    @Test
    public void debuggerAndGdprFlags() {
        ads.test();
        run(0);
        assertTrue(logs("AppLovinSdk").contains("showMediationDebugger"));
        ads.setGrant(true);
        assertEquals(0, ads.getGDPRCheckInfo());
    }

    @Test
    public void failedLoadBacksOffAndFailedDisplayRetriesAfterThreeSeconds() {
        MaxError noFill = () -> "no fill";
        // Retries wait 2000 ms and then 4000 ms after load failures. A display failure waits a
        // fixed 3000 ms without resetting the count, so the next load failure waits 8000 ms.
        // inter_loading stays true for each wait and turns false when it ends.
        String unit = ads.interstitial_ad;
        ads.onAdLoadFailed(unit, noFill);
        run(1999);
        assertTrue(ads.inter_loading);
        run(1);
        assertFalse(ads.inter_loading);

        ads.onAdLoadFailed(unit, noFill);
        run(3999);
        assertTrue(ads.inter_loading);
        run(1);
        assertFalse(ads.inter_loading);

        ads.onAdDisplayFailed(() -> unit, noFill);
        run(2999);
        assertTrue(ads.inter_loading);
        run(1);
        assertFalse(ads.inter_loading);

        ads.onAdLoadFailed(unit, noFill);
        run(7999);
        assertTrue(ads.inter_loading);
        // Each of the four failures adds a "2 null" result.
        assertEquals(Collections.nCopies(4, "2 null"), resultsOf(ads).subList(3, 7));
    }

    @Test
    public void adsBeforeInitAreNotLoadedAndShowingFails() {
        // A second instance with no initAd, so nothing has been loaded for it.
        AdsPlugin early = load(AdsPlugin.class);
        early.fetchInter(0);
        assertFalse(early.isAdsLoaded("lobby"));
        assertFalse(early.isVideoLoaded("wheel"));
        early.showVideoAd("{\"adPos\":\"wheel\"}");
        early.showAd("not json");
        run(0);
        // Both shows fail with code 1. The unparsable JSON gives no position, hence "1 " with
        // nothing after the space.
        assertEquals(Arrays.asList("1 wheel", "1 "), resultsOf(early));
    }
}
