/*
 * Robolectric tests of AdZoneHelper working through ZYAGInitializer, which reaches no ad network
 * and logs banner calls. Before each test the helper's initSuccess flag is cleared, since statics
 * outlive a test, and the game activity is created, whose onCreate passes it to the helper.
 * Initialisation is expected to need both the READ_PHONE_STATE grant and a config such as
 * AD_CONFIG.
 */
package com.pridarel.thirdparty.adzone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pridarel.games.AppActivity;
import pridarel.games.TestActivities;

@RunWith(RobolectricTestRunner.class)
public class AdZoneHelperTest {
    private static final String AD_CONFIG = "{\"isBannerAd\":true}";

    @Before
    public void startGame() throws Exception {
        TestActivities.setStatic(AdZoneHelper.class, "initSuccess", false);
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    private static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void completedVideoCallsTheGameScriptAndBannerReachesItsZone() {
        grantPhoneState();
        AdZoneHelper.initAdZoneSDK(AD_CONFIG);
        assertTrue(AdZoneHelper.isReady());

        AdZoneHelper.showVideoAd("onVideoDone");
        // Cocos2dxJavascriptJavaBridge logs each script it evaluates, so this line shows the named
        // callback was called with 0 and an empty string.
        assertTrue(logged("Cocos2dxJavascriptJavaBridge", "onVideoDone(0,\"\")"));
        // ZYAGInitializer removes a video zone from its ready zones once shown, so after one play
        // the helper no longer reports ready.
        assertFalse(AdZoneHelper.isReady());

        AdZoneHelper.showBannerAd("{}", "onBanner");
        AdZoneHelper.destroyBannerAd();
        // The banner zone is named banner, which is why the word appears twice in each logged
        // line.
        assertTrue(logged("ZYAGInitializer", "banner banner shown: {}"));
        assertTrue(logged("ZYAGInitializer", "banner banner hidden"));
    }

    @Test
    public void missingPermissionOrEmptyConfigLeavesAdsUninitialised() {
        // Without READ_PHONE_STATE granted, initialisation is expected to fail even with a valid
        // config.
        AdZoneHelper.initAdZoneSDK(AD_CONFIG);
        assertFalse(AdZoneHelper.isReady());

        grantPhoneState();
        // With the permission granted but a config holding no isBannerAd, the helper is still
        // expected to stay not ready.
        AdZoneHelper.initAdZoneSDK("{}");
        assertFalse(AdZoneHelper.isReady());
    }
}
