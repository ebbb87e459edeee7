/*
 * Runs the whole Unity flow once as a demo, printing callbacks, availability and what is on screen
 * after each step. It asserts nothing, so it passes unless something throws. The key and types
 * come from the key and types system properties, defaulting to demo and four types.
 */
package com.galnelix.adtoappunitywrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnelix.adbanner.BannerListener;
import com.galnelix.interstitialads.InterstitialListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The example: Unity's part, on Robolectric. Run: mvn test -Dtest=UnityExample [-Dkey=..] [-Dtypes=..] */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        // Sends Robolectric's captured Log output to stdout, so the SDK's log lines appear among
        // the prints.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        AdToAppUnity.setBannerListeners(new BannerListener() {
            public void onBannerLoad() {
                System.out.println("onBannerLoad");
            }

            public void onBannerFailedToLoad() {
                System.out.println("onBannerFailedToLoad");
            }
        });
        AdToAppUnity.setInterstitialListener(new InterstitialListener() {
            public void onInterstitialStarted(String adType, String provider) {
                System.out.println("onInterstitialStarted " + adType + " " + provider);
            }

            public void onInterstitialClosed(String adType, String provider) {
                System.out.println("onInterstitialClosed " + adType + " " + provider);
            }
        });
        AdToAppUnity.setLogging(true);
        // The properties allow another key or type set to be tried without editing.
        AdToAppUnity.start(activity, System.getProperty("types", "Banner,Interstitial,Rewarded,Native"),
                System.getProperty("key", "demo"));
        for (String type : new String[] {"interstitial", "image", "video", "rewarded", "native", "banner"}) {
            System.out.println("hasInterstitial(" + type + "): " + AdToAppUnity.hasInterstitial(type));
        }
        AdToAppUnity.showBannerAtPosition(activity, "1;2", "300x100");
        screen("showBannerAtPosition(\"1;2\", \"300x100\")", activity);
        AdToAppUnity.loadNextBanner();
        screen("loadNextBanner()", activity);
        // This may show nothing, and screen then returns null, so only a shown dialog is
        // dismissed.
        AdToAppUnity.showInterstitial("interstitial");
        Dialog dialog = screen("showInterstitial(\"interstitial\")", activity);
        if (dialog != null) {
            dialog.dismiss();
        }
        screen("dismiss", activity);
        // After the dismiss the latest dialog is no longer showing, so a dialog printed at this
        // step would be a new one opened during the pause.
        AdToAppUnity.onPause(activity);
        AdToAppUnity.showInterstitialAd();
        screen("onPause, showInterstitialAd()", activity);
        AdToAppUnity.onResume(activity);
        screen("onResume", activity);
        AdToAppUnity.removeAllBanners(activity);
        screen("removeAllBanners", activity);
    }

    /** Prints each banner's provider, place and size, and the dialog shown; returns that dialog. */
    private static Dialog screen(String step, Activity activity) {
        // Idles first, so posted work such as banner loads, layout and dismiss callbacks runs
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== on the screen after " + step + ":");
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View banner = content.getChildAt(i);
            // After layout the places and sizes are real pixel values.
            System.out.println(String.format("   banner \"%s\" at %d,%d, %dx%d", text(banner),
                    banner.getLeft(), banner.getTop(), banner.getWidth(), banner.getHeight()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns a dialog after it is dismissed, so isShowing decides
        // whether one is on screen.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        System.out.println("   dialog \"" + text(dialog.findViewById(android.R.id.content)) + "\"");
        return dialog;
    }

    /**
     * Takes the text of the TextView that is the view's first child.
     */
    private static String text(View view) {
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }
}
