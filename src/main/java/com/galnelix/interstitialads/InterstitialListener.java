/*
 * Started fires right after the dialog shows; closed fires when that dialog is dismissed.
 */
package com.galnelix.interstitialads;

/**
 * The game's interstitial callbacks; adType is the SDK's type name, provider the provider's name.
 */
public interface InterstitialListener {
  void onInterstitialStarted(String adType, String provider);

  void onInterstitialClosed(String adType, String provider);
}
