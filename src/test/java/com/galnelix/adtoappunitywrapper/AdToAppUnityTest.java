/*
 * Drives the wrapper's entry points end to end in Robolectric and checks what appears:
 * availability strings, dialogs, banner views with their layout params, log lines and listener
 * calls. The SDK's state is static and shared across tests, so setUp resets the current activity,
 * pause state, logging and listeners, then starts with banners only, and tearDown stops the
 * refresh timer and removes banners. Delayed and posted work runs only when a test idles the main
 * looper, which is how the refresh timer and dismiss callbacks are driven.
 */
package com.galnelix.adtoappunitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnelix.adbanner.BannerListener;
import com.galnelix.interstitialads.InterstitialListener;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The jobs, as Unity calls them through AdToAppUnity, on stubs/server/demo.json. */
@RunWith(RobolectricTestRunner.class)
public class AdToAppUnityTest {
    /**
     * Records callbacks in order: "L" or "F" for banners, and "started/closed type provider;" for
     * interstitials.
     */
    private String heard = "";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AdToAppUnity.onResume(activity);
        AdToAppUnity.setLogging(false);
        AdToAppUnity.setInterstitialListener(new InterstitialListener() {
            public void onInterstitialStarted(String adType, String provider) {
                heard += "started " + adType + " " + provider + ";";
            }

            public void onInterstitialClosed(String adType, String provider) {
                heard += "closed " + adType + " " + provider + ";";
            }
        });
        AdToAppUnity.setBannerListeners(new BannerListener() {
            public void onBannerLoad() {
                heard += "L";
            }

            public void onBannerFailedToLoad() {
                heard += "F";
            }
        });
        AdToAppUnity.start(activity, "Banner", "demo");
    }

    @After
    public void tearDown() {
        AdToAppUnity.setBannerRefreshInterval(0);
        AdToAppUnity.removeAllBanners(activity);
    }

    /** hasInterstitial of image, video, interstitial, rewarded, native and banner. */
    private static String available() {
        // One digit for each type in this order; "101001" means image, interstitial and banner are
        // available.
        String answers = "";
        for (String type : new String[] {"image", "video", "interstitial", "rewarded", "native", "banner"}) {
            answers += AdToAppUnity.hasInterstitial(type) ? "1" : "0";
        }
        return answers;
    }

    /** The text of the ad view in a banner or a dialog's content. */
    private static String text(View view) {
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    @Test
    public void startKeepsOnlyTheEnabledTypes() {
        java.util.Locale.setDefault(new java.util.Locale("tr"));
        AdToAppUnity.start(activity, "Banner,Image", "demo");
        // With Banner and Image, video stays off while interstitial counts as available through
        // image.
        assertEquals("101001", available());
        AdToAppUnity.start(activity, "interstitial rewarded native", "demo");
        // Space-separated names work too; Interstitial turns on both image and video, and banner
        // is now 0, so each start replaces the earlier set.
        assertEquals("111110", available());
        // No known type: the SDK is not initialized again, so what it kept stays.
        AdToAppUnity.start(activity, "none", "no-such-key");
        assertTrue(AdToAppUnity.hasInterstitial("video"));
        assertEquals("4.0", AdToAppUnity.getVersion());
    }

    @Test(expected = NullPointerException.class)
    public void startWithoutTypesThrows() {
        // A null type string must throw NullPointerException rather than be read as no types.
        AdToAppUnity.start(activity, null, "demo");
    }

    @Test
    public void unknownKeyLeavesNothingAvailableWithOneLogLineAndBannersFail() {
        AdToAppUnity.setLogging(true);
        // The unknown key makes the config read fail, which logs exactly one line and keeps
        // nothing.
        AdToAppUnity.start(activity, "Banner,Interstitial", "no-such-key");
        assertEquals("000000", available());
        assertEquals(1, ShadowLog.getLogsForTag("AdsATALog").size());
        // With no banner providers the frame is never added and only the failure callback fires.
        AdToAppUnity.showBanner(activity, 0, 0);
        assertEquals(0, content(activity).getChildCount());
        assertEquals("F", heard);
    }

    @Test
    public void loggingPrintsOnlyWhileOn() {
        AdToAppUnity.setLogging(true);
        AdToAppUnity.start(activity, "Banner", "demo");
        // The demo key's MyTarget banner entry is expected to be dropped with this message.
        assertEquals("Provider MyTarget is not configured", ShadowLog.getLogsForTag("AdsATALog").get(0).msg);
        // The wrapper also logs under its own tag.
        assertFalse(ShadowLog.getLogsForTag("AdToAppUnityWrapper").isEmpty());
        AdToAppUnity.setLogging(false);
        // Cleared so that the check sees only the second start's output, which must be empty.
        ShadowLog.clear();
        AdToAppUnity.start(activity, "Banner", "demo");
        assertTrue(ShadowLog.getLogs().isEmpty());
    }

    @Test
    public void showInterstitialShowsTheBestProviderAndReportsItsClose() {
        // Interstitial keeps both image and video, so both calls below can show a dialog.
        AdToAppUnity.start(activity, "Interstitial", "demo");
        AdToAppUnity.showInterstitial("Image");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yandex is expected to be the top image provider for the demo key.
        assertEquals("Yandex image", text(dialog.findViewById(android.R.id.content)));
        dialog.dismiss();
        // Dialog delivers its dismiss listener through a posted message, so the main looper must
        // idle before the closed callback arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Any interstitial: the video provider's ecpm is the higher.
        AdToAppUnity.showInterstitialAd();
        assertEquals("MoPub video", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)));
        // The second dialog is never dismissed, so it has no closed entry.
        assertEquals("started image Yandex;closed image Yandex;started video MoPub;", heard);
    }

    @Test
    public void withNothingOfTheTypeNothingShows() {
        AdToAppUnity.start(activity, "Banner,Image", "demo");
        AdToAppUnity.setLogging(true);
        // rewarded maps to the server's reward type, which Banner,Image never kept, so no dialog
        // opens, no callback fires and one line is logged.
        AdToAppUnity.showInterstitial("rewarded");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", heard);
        assertEquals("No reward ad shown", ShadowLog.getLogsForTag("AdsATALog").get(0).msg);
    }

    @Test
    public void pauseHoldsInterstitialsUntilResumeOnTheResumedActivity() {
        AdToAppUnity.start(activity, "Video", "demo");
        AdToAppUnity.onPause(activity);
        // While paused nothing shows, even though video is kept.
        AdToAppUnity.showInterstitialAd();
        assertNull(ShadowDialog.getLatestDialog());
        Activity resumed = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming with a new activity makes it the one that dialogs attach to.
        AdToAppUnity.onResume(resumed);
        AdToAppUnity.showInterstitialAd();
        // A Dialog wraps its activity in a theme wrapper, hence the getBaseContext unwrap.
        assertSame(resumed, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /**
     * Banners are added to this content frame in the order they are shown.
     */
    private static ViewGroup content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Gravity, margins and size of banner i. */
    private String place(int i) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content(activity).getChildAt(i).getLayoutParams();
        // Gives "51 10,20 320x50" for TOP|LEFT, which is 48|3.
        return p.gravity + " " + p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height;
    }

    private String shown(int i) {
        return text(content(activity).getChildAt(i));
    }

    /**
     * Advances the main looper's clock and runs delayed posts that fall due, such as the refresh
     * timer.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void showBannerPutsTheBestProviderAtXYInPixels() {
        AdToAppUnity.showBanner(activity, 10, 20);
        // "300x100" is expected to give 300 by 100 pixels; the call without a size gets the
        // default 320x50.
        AdToAppUnity.showBanner(activity, 10, 20, "300x100");
        assertEquals("StartApp banner", shown(0));
        assertEquals((Gravity.TOP | Gravity.LEFT) + " 10,20 320x50", place(0));
        assertEquals((Gravity.TOP | Gravity.LEFT) + " 10,20 300x100", place(1));
        // One load callback for each banner.
        assertEquals("LL", heard);
    }

    @Test
    public void showBannerAtPositionPlacesByGravityAndAnUnknownPositionTopLeft() {
        // The expected gravities read "1;2" as centre-horizontal and bottom, and "2;0" as right
        // and top.
        AdToAppUnity.showBannerAtPosition(activity, "1;2");
        AdToAppUnity.showBannerAtPosition(activity, "2;0", "300x100");
        // An unrecognised position such as "9;9" is checked after layout by its actual left and
        // top, not by its gravity field.
        AdToAppUnity.showBannerAtPosition(activity, "9;9");
        assertEquals((Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM) + " 0,0 320x50", place(0));
        assertEquals((Gravity.RIGHT | Gravity.TOP) + " 0,0 300x100", place(1));
        // Idles so that layout runs and getLeft and getTop hold real values.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup unknown = (ViewGroup) content(activity).getChildAt(2);
        assertEquals("0,0", unknown.getLeft() + "," + unknown.getTop());
    }

    @Test
    public void loadNextBannerMovesEveryBannerAlongTheEcpmOrderAndWrapsRound() {
        AdToAppUnity.showBanner(activity, 0, 0);
        AdToAppUnity.showBannerAtPosition(activity, "0;2");
        // Both banners start on StartApp; one step gives Google Admob and the next wraps back to
        // StartApp, so the demo key keeps two banner providers.
        for (String provider : new String[] {"Google Admob banner", "StartApp banner"}) {
            AdToAppUnity.loadNextBanner();
            // loadNextBanner only posts, so idling runs it.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(provider + provider, shown(0) + shown(1));
        }
        // Two loads when shown plus two for each of the two steps makes six.
        assertEquals("LLLLLL", heard);
    }

    @Test
    public void refreshFollowsTheIntervalStopsOnPauseAndZeroAndGoesOnAfterResume() {
        AdToAppUnity.showBanner(activity, 0, 0);
        AdToAppUnity.setBannerRefreshInterval(2);
        // After 2 s the timer has moved the banner one step.
        idleFor(2);
        assertEquals("Google Admob banner", shown(0));
        AdToAppUnity.onPause(activity);
        // While paused the timer is cancelled, so the banner does not move.
        idleFor(2);
        assertEquals("Google Admob banner", shown(0));
        AdToAppUnity.onResume(activity);
        // Resume restarts a full interval, and after 2 s the banner moves again.
        idleFor(2);
        assertEquals("StartApp banner", shown(0));
        AdToAppUnity.setBannerRefreshInterval(0);
        // An interval of 0 stops the refresh.
        idleFor(2);
        assertEquals("StartApp banner", shown(0));
    }

    @Test
    public void removeAllBannersTakesOffThatActivitysBanners() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AdToAppUnity.showBanner(activity, 0, 0);
        AdToAppUnity.showBannerAtPosition(activity, "1;1");
        AdToAppUnity.showBanner(other, 0, 0);
        // Only banners whose context is this activity are removed; the other activity's banner
        // stays.
        AdToAppUnity.removeAllBanners(activity);
        assertEquals(0, content(activity).getChildCount());
        assertEquals(1, content(other).getChildCount());
        // Removes the other activity's banner, which tearDown would leave behind.
        AdToAppUnity.removeAllBanners(other);
    }
}
