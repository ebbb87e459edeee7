/*
 * Reads a per-key JSON config on each initializeSDK call and keeps one parsed, ecpm-sorted
 * provider list for each enabled ad type in a static map. Availability checks and show requests
 * use the first entry of each list. The banner code reads its list through getBannerProviders,
 * while interstitials are shown here as dialogs on the stored activity. onPause and onResume set
 * the paused flag and the activity, and the listener is read at show time and at dismiss time.
 */
package com.galnelix.init;

import adnetworks.AdNetworks;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.galnelix.adbanner.BannerAdProviderParserBase;
import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;
import com.galnelix.interstitialads.InterstitialListener;
import com.galnelix.logger.AdsATALog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK: keeps the providers that the ad server (base URL: property adtoapp.serverUrl) lists for
 * an SDK key, and shows their ads.
 */
public class AdToApp {
  // The server's type names and the mask bits that enable each.
  private static final String[] AD_TYPES = {"image", "video", "reward", "native", "banner"};
  /**
   * Each bit is tested with AND, so a type is kept if any of its bits is set: adMask 4 keeps image
   * and video, and 0x28 keeps reward and banner.
   */
  private static final int[] AD_MASKS = {1 | 4, 2 | 4, 8, 0x10, 0x20};

  /**
   * initializeSDK replaces this map whole and never edits it in place.
   */
  private static Map<String, List<AdProviderDTO>> providers =
      new HashMap<String, List<AdProviderDTO>>();
  private static Activity activity;
  private static boolean paused = false;
  private static InterstitialListener interstitialListener;

  /**
   * An unknown key or an unreadable config leaves nothing available.
   */
  public static void initializeSDK(Activity activity, String sdkKey, int adMask) {
    AdToApp.activity = activity;
    // Built as a fresh map and swapped in at the end, so readers see either the old set or the new
    // one, never a half-parsed one.
    Map<String, List<AdProviderDTO>> kept = new HashMap<String, List<AdProviderDTO>>();
    // If adtoapp.serverUrl is unset, the URL text starts with "null" and has no protocol, so new
    // URL throws and the catch leaves nothing kept.
    try (InputStream in =
        new URL(System.getProperty("adtoapp.serverUrl") + sdkKey + ".json").openStream()) {
      JSONObject config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      for (int i = 0; i < AD_TYPES.length; i++) {
        // A type that is absent from the config is skipped, not kept as an empty list.
        if ((adMask & AD_MASKS[i]) != 0 && config.has(AD_TYPES[i])) {
          // Banner entries go to BannerAdProviderParserBase, whose per-entry parse may return
          // null; other types use the base parser.
          AdProviderParserBase parser = AD_TYPES[i].equals("banner")
              ? new BannerAdProviderParserBase() : new AdProviderParserBase();
          kept.put(AD_TYPES[i], parser.parse(config.getJSONArray(AD_TYPES[i])));
        }
      }
    } catch (Exception e) {
      AdsATALog.i(String.format("Cannot read the config of key %s: %s", sdkKey, e));
      kept.clear();
    }
    providers = kept;
  }

  public static void setLogging(boolean enabled) {
    AdsATALog.setEnabled(enabled);
  }

  public static void setInterstitialListener(InterstitialListener listener) {
    interstitialListener = listener;
  }

  /**
   * "interstitial" is image or video.
   */
  public static boolean isAvailableAd(String adType) {
    // A null adType throws NullPointerException. "interstitial" with neither image nor video
    // resolves to null, and first(null) finds no list.
    return first(adType.equals("interstitial") ? interstitialType() : adType) != null;
  }

  public static List<AdProviderDTO> getBannerProviders() {
    List<AdProviderDTO> banners = providers.get("banner");
    // Never returns null, so callers can test isEmpty.
    return banners != null ? banners : Collections.<AdProviderDTO>emptyList();
  }

  /**
   * Shows an image or a video ad, whichever has the higher ecpm.
   */
  public static void showInterstitialAd() {
    showInterstitialAd(interstitialType());
  }

  /**
   * Shows the first provider's full-screen ad of that type on the SDK's activity; nothing while
   * paused or when no provider of that type is kept.
   */
  public static void showInterstitialAd(final String adType) {
    // A null adType, which interstitialType gives when there is no image or video, finds nothing;
    // the log then names it "interstitial".
    final AdProviderDTO provider = first(adType);
    if (paused || provider == null) {
      AdsATALog.i(String.format("No %s ad shown", adType != null ? adType : "interstitial"));
      return;
    }
    Dialog dialog = AdNetworks.fullScreen(activity, provider.getProviderName(), adType);
    // The listener is read when the dialog is dismissed, so a listener set in the meantime
    // receives the close.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (interstitialListener != null) {
          interstitialListener.onInterstitialClosed(adType, provider.getProviderName());
        }
      }
    });
    dialog.show();
    // Started fires after show, before any dismiss.
    if (interstitialListener != null) {
      interstitialListener.onInterstitialStarted(adType, provider.getProviderName());
    }
  }

  public static void onPause(Activity activity) {
    paused = true;
  }

  public static void onResume(Activity activity) {
    paused = false;
    // Later dialogs attach to the resumed activity.
    AdToApp.activity = activity;
  }

  private static AdProviderDTO first(String adType) {
    List<AdProviderDTO> kept = providers.get(adType);
    // Lists are sorted by ecpm, so index 0 is the best provider.
    return kept == null || kept.isEmpty() ? null : kept.get(0);
  }

  private static String interstitialType() {
    AdProviderDTO image = first("image");
    AdProviderDTO video = first("video");
    if (image == null || video == null) {
      return image != null ? "image" : video != null ? "video" : null;
    }
    // Video wins only with a strictly higher ecpm; a tie, such as both at 2.0, gives image.
    return Double.parseDouble(video.getProviderECPM())
        > Double.parseDouble(image.getProviderECPM()) ? "video" : "image";
  }
}
