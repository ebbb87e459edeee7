/*
 * Holds one provider entry's fields as raw config strings; only the name and the ecpm are read
 * back. The ecpm is parsed as a double only where providers are compared, so a non-numeric value
 * fails there, not when it is set.
 */
package com.galnelix.common;

/**
 * One ad provider from the server config, as its parser reads it.
 */
public class AdProviderDTO {
  private String providerId;
  private String providerName;
  private String providerBannerAppId;
  private String providerBannerAppKey;
  private String providerECPM;
  private String providerWeight;

  public void setProviderId(String providerId) {
    this.providerId = providerId;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }

  public void setProviderBannerAppId(String providerBannerAppId) {
    this.providerBannerAppId = providerBannerAppId;
  }

  public void setProviderBannerAppKey(String providerBannerAppKey) {
    this.providerBannerAppKey = providerBannerAppKey;
  }

  public String getProviderECPM() {
    return providerECPM;
  }

  public void setProviderECPM(String providerECPM) {
    this.providerECPM = providerECPM;
  }

  public void setProviderWeight(String providerWeight) {
    this.providerWeight = providerWeight;
  }
}
