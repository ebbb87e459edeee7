/*
 * Turns one provider entry from a JSON configuration into an AdProviderDTO for banner ads,
 * overriding the parse hook of AdProviderParserBase. The provider name decides which credential
 * keys are read. The id and name are copied first, then the credentials are checked. Only if they
 * are present are the banner app id or key, ecpm and weight filled in. A provider with missing or
 * empty credentials, or with a name not listed here, yields null, so callers get null for anything
 * that cannot be used.
 */
package com.galnelix.adbanner;

import com.galnelix.common.AdProviderDTO;
import com.galnelix.common.AdProviderParserBase;
import com.galnelix.logger.AdsATALog;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdProviderParserBase extends AdProviderParserBase {

  /**
   * Matches providerName exactly and case-sensitively against fixed names. Each branch reads
   * credentials with optString, which returns an empty string for a missing key, so a missing
   * credential logs "not configured" and returns null instead of throwing. A missing id, name,
   * ecpm, weight or credentials object, by contrast, makes getString or getJSONObject throw
   * JSONException to the caller. For example, a "MyTarget" entry whose credentials hold SLOT_ID
   * "123" gives a DTO with banner app id "123".
   */
  @Override
  protected AdProviderDTO parse(String providerName, JSONObject providerObject)
      throws JSONException {
    // Stays null when no branch matches, which is how an unsupported provider name is reported.
    AdProviderDTO provider = null;

    if (providerName.equals("Google Admob")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // Google Admob needs only placementId, which is stored as the banner app id.
      String appId = providerObject.getJSONObject("credentials").optString("placementId");

      if (appId == null || appId.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        // The ecpm and weight are read only after the credentials pass, so an unconfigured
        // provider returns null even if these fields are absent.
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("StartApp")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      String appId = providerObject.getJSONObject("credentials").optString("appId");
      // StartApp needs both appId and developerId; the second becomes the banner app key.
      String appKey = providerObject.getJSONObject("credentials").optString("developerId");

      // Either value being empty rejects the whole provider, and the DTO built above is discarded.
      if (appId == null || appKey == null || appId.length() == 0
          || appKey.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderBannerAppKey(appKey);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("MyTarget")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      String appId = providerObject.getJSONObject("credentials").optString("SLOT_ID");

      if (appId == null || appId.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("InMobi")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // For InMobi the account id fills the app id slot and the placement id fills the app key
      // slot.
      String appId = providerObject.getJSONObject("credentials").optString("ACCOUNT_ID");
      String appKey =
          providerObject.getJSONObject("credentials").optString("PLACEMENT_ID");
      if (appId == null || appKey == null || appId.length() == 0
          || appKey.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderBannerAppKey(appKey);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("MoPub")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      String appId = providerObject.getJSONObject("credentials").optString("ADUNIT_ID");
      if (appId == null || appId.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("Smaato")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // For Smaato, publisherId becomes the app id and spaceId the app key; both are required.
      String appId = providerObject.getJSONObject("credentials").optString("publisherId");
      String appKey = providerObject.getJSONObject("credentials").optString("spaceId");
      if (appId == null || appKey == null || appId.length() == 0
          || appKey.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderBannerAppKey(appKey);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("Yandex")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // For Yandex, BLOCK_ID becomes the app id and API_KEY the app key; both are required.
      String appId = providerObject.getJSONObject("credentials").optString("BLOCK_ID");
      String appKey = providerObject.getJSONObject("credentials").optString("API_KEY");
      if (appId == null || appKey == null || appId.length() == 0
          || appKey.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderBannerAppKey(appKey);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("Amazon Mobile Ads")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // Amazon uses only a key, so the banner app id is never set on this DTO.
      String appKey = providerObject.getJSONObject("credentials").optString("key");
      if (appKey == null || appKey.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppKey(appKey);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    } else if (providerName.equals("TapSense")) {
      provider = new AdProviderDTO();
      provider.setProviderId(providerObject.getString("id"));
      provider.setProviderName(providerObject.getString("name"));
      // The "Ad Unit ID" value goes into the app id slot.
      String appId = providerObject.getJSONObject("credentials").optString("Ad Unit ID");
      if (appId == null || appId.length() == 0) {
        AdsATALog.i(String.format("Provider %s is not configured", providerName));
        provider = null;
      } else {
        provider.setProviderBannerAppId(appId);
        provider.setProviderECPM(providerObject.getString("ecpm"));
        provider.setProviderWeight(providerObject.getString("weight"));
      }
    }
    return provider;
  }
}
