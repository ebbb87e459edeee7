/*
 * Fired once for each banner load; failure means no banner providers are kept.
 */
package com.galnelix.adbanner;

/**
 * The game's banner callbacks.
 */
public interface BannerListener {
  void onBannerLoad();

  void onBannerFailedToLoad();
}
