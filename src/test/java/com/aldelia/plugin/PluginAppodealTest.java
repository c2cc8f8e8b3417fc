/*
 * Robolectric tests that build a fresh PluginAppodeal on a set-up Activity, make plug-in calls and
 * compare the Appodeal calls that drain reads back from the log. A shadow of
 * PluginAppodealListener records which ad events reach its native methods.
 */
package com.aldelia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appodeal.ads.Appodeal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * The Appodeal stand-in logs each call as "name(args)" under the tag "Appodeal"; its state is
 * static, so each test only looks at what its own calls log or report.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginAppodealTest {
    private PluginAppodeal plugin;

    @Before
    public void setUp() {
        plugin = new PluginAppodeal(Robolectric.buildActivity(Activity.class).setup().get());
        // Cleared after construction, so calls made while creating the plug-in are not counted.
        ShadowLog.clear();
    }

    // Appodeal calls logged since the last drain.
    private static List<String> drain() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Appodeal")) {
            calls.add(item.msg);
        }
        // Clearing lets one test check several groups of calls separately.
        ShadowLog.clear();
        return calls;
    }

    private static void assertCallbacksSetTo(String listener, List<String> calls) {
        for (String kind : new String[] {"Banner", "Interstitial", "SkippableVideo",
                "NonSkippableVideo", "RewardedVideo"}) {
            // Each callback kind is named in the assertion, so a failure tells which one was not
            // set.
            assertTrue(kind, calls.contains("set" + kind + "Callbacks(" + listener + ")"));
        }
    }

    @Test
    public void initRegistersListenerAndInitializesWithMappedTypes() {
        plugin.init("KEY", 87);
        List<String> calls = drain();
        assertCallbacksSetTo("PluginAppodealListener", calls);
        // Style 87 must reach Appodeal as 223, not unchanged.
        assertTrue(calls.contains("initialize(KEY, 223)"));

        // 8 and 32 map to native and non-skippable video; bit 128 is beyond the seven mapped.
        plugin.init("KEY", 8 | 32 | 128);
        assertTrue(drain().contains("initialize(KEY, 768)"));

        // A null key must make no Appodeal call at all, not even the callback setup.
        plugin.init(null, 87);
        assertTrue(drain().isEmpty());
    }

    @Test
    public void configureInitializesWithAppKeyThroughAdUnitListener() {
        plugin.configure(JSON.parse("{\"app_key\":\"CFG\"}"));
        List<String> calls = drain();
        assertCallbacksSetTo("PluginAppodealAdUnitListener", calls);
        // The same 223 that init gives for 87, reached here from the app_key member.
        assertTrue(calls.contains("initialize(CFG, 223)"));
    }

    @Test
    public void cachedInterstitialIsReadyAndShownOnce() {
        plugin.cacheAd(1);
        assertTrue(plugin.isReadyForShowWithStyle(1));
        assertTrue(plugin.available("Interstitial"));
        assertTrue(plugin.showAd(1));
        // One show uses up the cached ad: readiness drops and a second show returns false.
        assertFalse(plugin.isReadyForShowWithStyle(1));
        assertFalse(plugin.showAd(1));
    }

    @Test
    public void playShowsStyleOfZoneAndBannerLocation() {
        // Zone names match whatever their case; the banner location picks the shown type, with
        // bottom and center both giving 8 and no options giving 4.
        String[][] cases = {
            {"banner", "{\"BANNER_LOCATION\":\"Top\"}", "16"},
            {"Banner", "{\"BANNER_LOCATION\":\"bottom\"}", "8"},
            {"BANNER", "{\"BANNER_LOCATION\":\"center\"}", "8"},
            {"BANNER", "{\"BANNER_LOCATION\":\"view\"}", "64"},
            {"BANNER", "{\"BANNER_LOCATION\":\"left\"}", "4"},
            {"BANNER", null, "4"},
            {"Rewarded", null, "128"},
            {"video", null, "128"},
            {"interstitial", null, "1"},
            {"other", null, "1"},
        };
        // A null zone plays nothing and calls nothing, while play() with no arguments shows 1.
        assertFalse(plugin.play(null, null));
        assertTrue(drain().isEmpty());
        plugin.play();
        assertTrue(drain().contains("show(1)"));

        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (String[] c : cases) {
            assertTrue(plugin.play(c[0], null == c[1] ? null : JSON.parse(c[1])));
            expected.add(c[0] + " " + c[1] + " show(" + c[2] + ")");
            // Only show calls are kept, so each case must show exactly once, whatever else it
            // calls.
            for (String call : drain()) {
                if (call.startsWith("show(")) {
                    shown.add(c[0] + " " + c[1] + " " + call);
                }
            }
        }
        assertEquals(expected, shown);
    }

    @Test
    public void callsPassMappedTypesAndSettings() {
        for (int style : new int[] {9, 2, 3, 4, 5, 6, 7}) {
            plugin.isReadyForShowWithStyle(style);
        }
        plugin.showAd(3);
        plugin.cacheAd(8);
        plugin.cacheAd(32);
        plugin.cacheAd(3);
        plugin.hideBanner();
        plugin.setAutocache(false, 4);
        plugin.disableNetworkForAdType(64, "admob");
        plugin.setSmartBannersEnabled(false);
        plugin.setBannerAnimationEnabled(true);
        plugin.setDebugEnabled(true);
        // Order matters: style 9 checks 1, styles 6 and 7 both check 128, and setAutocache and
        // disableNetworkForAdType reach Appodeal with their arguments in swapped order.
        assertEquals(Arrays.asList("isLoaded(1)", "isLoaded(2)", "isLoaded(131)", "isLoaded(16)",
                "isLoaded(8)", "isLoaded(128)", "isLoaded(128)", "show(131)", "cache(512)",
                "cache(256)", "cache(1)", "hide(4)", "setAutoCache(92, false)",
                "disableNetwork(admob, 128)", "setSmartBanners(false)", "setBannerAnimation(true)",
                "setTesting(true)"), drain());
        // getVersion is passed through unchanged.
        assertEquals(Appodeal.getVersion(), plugin.getVersion());
    }

    @Test
    public void userSettingsMapValuesAndFallBackOutOfRange() {
        plugin.setUserEmail("a@b.c");
        plugin.setUserBirthday("17/03/1990");
        plugin.setUserAge(33);
        plugin.setUserGender(2);
        // Each setter is called with a value in range and one out of range; out-of-range values
        // fall back to OTHER or NEGATIVE, as the expected list shows.
        plugin.setUserGender(3);
        plugin.setUserOccupation(3);
        plugin.setUserOccupation(-1);
        plugin.setUserRelationship(5);
        plugin.setUserRelationship(6);
        plugin.setUserSmokingAttitude(2);
        plugin.setUserSmokingAttitude(0);
        plugin.setUserAlcoholAttitude(3);
        plugin.setUserAlcoholAttitude(4);
        plugin.setUserInterests("music");
        List<String> calls = drain();
        // getUserSettings() calls are dropped so only the setter calls are compared, in order.
        calls.removeIf("getUserSettings()"::equals);
        assertEquals(Arrays.asList("setEmail(a@b.c)", "setBirthday(17/03/1990)", "setAge(33)",
                "setGender(FEMALE)", "setGender(OTHER)", "setOccupation(UNIVERSITY)",
                "setOccupation(OTHER)", "setRelation(SEARCHING)", "setRelation(OTHER)",
                "setSmoking(NEUTRAL)", "setSmoking(NEGATIVE)", "setAlcohol(POSITIVE)",
                "setAlcohol(NEGATIVE)", "setInterests(music)"), calls);
    }

    @Test
    @Config(shadows = NativeBridge.class)
    public void adEventsReachNativeBridge() {
        // The list is static, so it is emptied before use.
        NativeBridge.calls.clear();
        plugin.configure(JSON.parse("{\"app_key\":\"K\"}"));
        plugin.cacheAd(1);
        plugin.cacheAd(4);
        plugin.cacheAd(16);
        // Caching styles 1, 4 and 16 must give the interstitial, banner and reward loads, the
        // interstitial reporting false; showing style 6 must give the reward shown, finished with
        // 1 and "reward", and closed events.
        plugin.showAd(6);
        assertEquals(Arrays.asList("InterstitialLoaded false", "BannerLoaded", "RewardLoaded",
                "RewardShown", "RewardFinished 1 reward", "RewardClosed"), NativeBridge.calls);
    }

    /**
     * Replaces the listener's static native methods with ones that record a line each, so the test
     * reads events without native code.
     */
    @Implements(PluginAppodealListener.class)
    public static class NativeBridge {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void onNativeInterstitialLoaded(boolean isPrecache) {
            calls.add("InterstitialLoaded " + isPrecache);
        }

        @Implementation
        protected static void onNativeBannerLoaded() {
            calls.add("BannerLoaded");
        }

        @Implementation
        protected static void onNativeRewardVideoLoaded() {
            calls.add("RewardLoaded");
        }

        @Implementation
        protected static void onNativeRewardVideoShown() {
            calls.add("RewardShown");
        }

        @Implementation
        protected static void onNativeRewardVideoFinished(int amount, String name) {
            calls.add("RewardFinished " + amount + " " + name);
        }

        @Implementation
        protected static void onNativeRewardVideoClosed() {
            calls.add("RewardClosed");
        }
    }
}
