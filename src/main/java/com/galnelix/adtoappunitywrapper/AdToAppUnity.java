/*
 * Exposes static entry points that a Unity game calls to start the ad SDK, show and query
 * interstitial ads, and place banners. Content types arrive as free-form strings and are
 * lowercased. They are then mapped either to bit flags for initialisation or to the type names the
 * SDK expects. Interstitial and listener calls are posted to the UI thread of
 * UnityPlayer.currentActivity. Banner calls first turn Unity-side size strings like "320x50" and
 * position strings like "1;2" into numbers and gravity names, then hand off to
 * AdToAppBannerProvider. The static _debugLog flag, set through setLogging, gates every message
 * this class writes.
 */
package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.galnelix.adbanner.BannerListener;
import com.galnelix.common.ProviderUpdateAction;
import com.galnelix.init.AdToApp;
import com.galnelix.interstitialads.InterstitialListener;
import com.unity3d.player.UnityPlayer;

public class AdToAppUnity {
    /**
     * Shared by all calls and false until setLogging(true), so nothing is logged by default.
     */
    private static boolean _debugLog = false;
    /**
     * Content-type names accepted from Unity; every comparison uses their lowercase forms.
     */
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDED = "rewarded";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";

    /**
     * Lowercases with Locale.ROOT so matching does not depend on the device locale. Null is passed
     * through unchanged, which leaves each caller to decide how to treat it.
     */
    private static String normalizeContentType(String adContentType) {
        return adContentType != null?adContentType.toLowerCase(java.util.Locale.ROOT):adContentType;
    }

    /**
     * Builds a bit mask from every type name found anywhere in adContentTypes using substring
     * checks, so separators and order do not matter. For example, "Banner,Rewarded" sets 0x20 and
     * 8, giving 0x28. If no known name is found, the mask stays 0 and the SDK is not initialised
     * at all.
     */
    public static void start(Activity activity, String adContentTypes, String sdkKey) {
        LogDebugMessage(String.format("initializeSDK(adContentTypes:%s, sdkKey:%s)", adContentTypes, sdkKey));

        // Checked here because normalizeContentType lets null through and the contains calls below
        // need a string.
        if(adContentTypes == null) {
            throw new NullPointerException("adContentType cannot be null");
        }

        int adMask = 0;

        String adTypes = normalizeContentType(adContentTypes);
        if(adTypes.contains(BANNER.toLowerCase())) {
            adMask |= 0x20;
            LogDebugMessage("initializing BANNER content type");
        }
        if(adTypes.contains(NATIVE.toLowerCase())) {
            adMask |= 0x10;
            LogDebugMessage("initializing NATIVE content type");
        }
        if(adTypes.contains(INTERSTITIAL.toLowerCase())) {
            adMask |= 4;
            LogDebugMessage("initializing INTERSTITIAL content type");
        }
        if(adTypes.contains(IMAGE.toLowerCase())) {
            adMask |= 1;
            LogDebugMessage("initializing IMAGE content type");
        }
        if(adTypes.contains(VIDEO.toLowerCase())) {
            adMask |= 2;
            LogDebugMessage("initializing VIDEO content type");
        }
        if(adTypes.contains(REWARDED.toLowerCase())) {
            adMask |= 8;
            LogDebugMessage("initializing REWARDED content type");
        }

        if(adMask != 0) {
            AdToApp.initializeSDK(activity, sdkKey, adMask);
        }
    }

    /**
     * The flag is set before the message, so turning logging off suppresses its own message while
     * turning it on records it. The SDK's logging is switched to match.
     */
    public static void setLogging(boolean enabled) {
        _debugLog = enabled;
        LogDebugMessage("setLogging: " + enabled);
        AdToApp.setLogging(enabled);
    }

    /**
     * Runs on the UI thread. Null or "interstitial" shows any interstitial. Image, video and
     * rewarded pick a specific kind, with rewarded passed on as "reward". Any other value, such as
     * "banner", shows nothing.
     */
    public static void showInterstitial(String adContentType) {
        LogDebugMessage("showInterstitialAd: " + adContentType);

        final String adType = normalizeContentType(adContentType);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable () {
            public void run() {
                if(adType != null && !adType.equals(INTERSTITIAL.toLowerCase())) {
                    if(adType.equals(IMAGE.toLowerCase())) {
                        AdToApp.showInterstitialAd("image");
                    } else if(adType.equals(VIDEO.toLowerCase())) {
                        AdToApp.showInterstitialAd("video");
                    } else if(adType.equals(REWARDED.toLowerCase())) {
                        AdToApp.showInterstitialAd("reward");
                    }
                } else {
                    AdToApp.showInterstitialAd();
                }
            }
        });
    }

    public static void showInterstitialAd() {
        LogDebugMessage("showInterstitialAd");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable () {
            public void run() {
                AdToApp.showInterstitialAd();
            }
        });
    }

    /**
     * Unlike showInterstitial, a null type throws here. Each known type is checked under the SDK's
     * own name, with rewarded again becoming "reward". An unknown type returns false without
     * calling the SDK.
     */
    public static boolean hasInterstitial(String adContentType) {
        LogDebugMessage("hasInterstitial: " + adContentType);

        if(adContentType == null) {
            throw new NullPointerException("adContentType cannot be null");
        }

        final String adType = normalizeContentType(adContentType);
        return
                adType.equals(INTERSTITIAL.toLowerCase()) ? AdToApp.isAvailableAd("interstitial")
              : adType.equals(IMAGE.toLowerCase()) ? AdToApp.isAvailableAd("image")
              : adType.equals(VIDEO.toLowerCase()) ? AdToApp.isAvailableAd("video")
              : adType.equals(REWARDED.toLowerCase()) ? AdToApp.isAvailableAd("reward")
              : adType.equals(BANNER.toLowerCase()) ? AdToApp.isAvailableAd("banner")
              : adType.equals(NATIVE.toLowerCase()) ? AdToApp.isAvailableAd("native")
              : false;
    }

    /**
     * The listener is registered on the UI thread, so it takes effect only after the posted task
     * runs.
     */
    public static void setInterstitialListener(final InterstitialListener listener) {
        LogDebugMessage("setInterstitialListener");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable () {
            public void run() {
                AdToApp.setInterstitialListener(listener);
            }
        });
    }

    public static String getVersion() {
        return "4.0";
    }

    public static void showBanner(Activity activity, int x, int y) {
        AdToAppBannerProvider.showBanner(activity, x, y);
    }

    /**
     * The size must look like "320x50". It is parsed before the provider is called, so a malformed
     * size throws here and no banner is requested.
     */
    public static void showBanner(Activity activity, int x, int y, String size) {
        Pair<Integer, Integer> bannerSize = parseBannerSize(size);
        AdToAppBannerProvider.showBanner(activity, x, y, bannerSize.first, bannerSize.second);
    }



    /**
     * The position has the form "x;y" with a digit 0 to 2 per axis. An unrecognised digit yields a
     * pair of nulls, which is passed on to the provider as is.
     */
    public static void showBannerAtPosition(Activity activity, String position) {
        Pair<String, String> gravity = parsePosition(position);
        AdToAppBannerProvider.showBannerAtPosition(activity, gravity.first, gravity.second);
    }

    public static void showBannerAtPosition(Activity activity, String position, String size) {
        Pair<Integer, Integer> bannerSize = parseBannerSize(size);
        Pair<String, String> gravity = parsePosition(position);
        AdToAppBannerProvider.showBannerAtPosition(activity, gravity.first, gravity.second, bannerSize.first, bannerSize.second);
    }

    public static void setBannerListeners(final BannerListener listener) {
        AdToAppBannerProvider.setBannerListeners(listener);
    }

    public static void removeAllBanners(Activity activity) {
        AdToAppBannerProvider.removeAllBanners(activity);
    }

    public static void loadNextBanner() {
        AdToAppBannerProvider.loadNextBanner();
    }

    public static void setBannerRefreshInterval(double seconds) {
        AdToAppBannerProvider.setBannerRefreshInterval(seconds);
    }

    /**
     * The SDK is paused before every banner; onResume keeps the same order.
     */
    public static void onPause(Activity activity) {
        AdToApp.onPause(activity);
        AdToAppBannerProvider.actionAllBanners(activity, ProviderUpdateAction.PAUSE);
    }

    public static void onResume(Activity activity) {
        AdToApp.onResume(activity);
        AdToAppBannerProvider.actionAllBanners(activity, ProviderUpdateAction.RESUME);
    }

    /**
     * Writes to the Android debug log under the AdToAppUnityWrapper tag, and only while _debugLog
     * is true.
     */
    public static void LogDebugMessage(String message) {
        if (_debugLog) {
            Log.d("AdToAppUnityWrapper", message);
        }
    }

    /**
     * Splits on a lowercase x only: "320x50" gives (320, 50), while "320X50" has no second part
     * and throws ArrayIndexOutOfBoundsException. Non-numeric parts throw NumberFormatException,
     * and parts beyond the second are ignored.
     */
    private static Pair<Integer, Integer> parseBannerSize(String bannerSize) {
        String[] splittedBannerSize = bannerSize.split("x");
        int bannerWidth = Integer.parseInt(splittedBannerSize[0]);
        int bannerHeight = Integer.parseInt(splittedBannerSize[1]);
        return Pair.create(bannerWidth, bannerHeight);
    }

    /**
     * Reads only the first character of each part, x before the semicolon and y after it. Digits
     * 0, 1 and 2 map to the start, centre or end of their axis, so "1;2" gives (CENTER_HORIZONTAL,
     * BOTTOM). Any other character returns a pair of nulls, while a missing semicolon or an empty
     * part throws.
     */
    private static Pair<String, String> parsePosition(String position) {
        String[] splittedPosition = position.split(";");

        String positionY = null;
        String positionX = null;

        char yPos = splittedPosition[1].charAt(0);
        char xPos = splittedPosition[0].charAt(0);

        // The y digit is checked first, so a bad y returns nulls without looking at x.
        switch (yPos) {

            case '0':
                positionY = "TOP";
                break;
            case '1':
                positionY = "CENTER_VERTICAL";
                break;
            case '2':
                positionY = "BOTTOM";
                break;
            default:
                return Pair.create(null, null);
        }

        switch (xPos) {

            case '0':
                positionX = "LEFT";
                break;
            case '1':
                positionX = "CENTER_HORIZONTAL";
                break;
            case '2':
                positionX = "RIGHT";
                break;
            default:
                return Pair.create(null, null);
        }

        // Returned as (x, y), the order in which showBannerAtPosition passes gravity to the banner
        // provider.
        return Pair.create(positionX, positionY);
    }
}
