/*
 * The array pass hands each object to the per-entry parse, drops the nulls and sorts the rest by
 * ecpm. The base per-entry parse never returns null, so entries are dropped only by overrides.
 */
package com.galnelix.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the provider entries of one ad type from the server config into AdProviderDTOs. Subclasses
 * override parse(String, JSONObject) for the types whose entries carry credentials.
 */
public class AdProviderParserBase {

  /**
   * Parses each entry by its name, skips the nulls and orders the rest by ecpm, highest first.
   */
  public List<AdProviderDTO> parse(JSONArray providersArray) throws JSONException {
    List<AdProviderDTO> providers = new ArrayList<AdProviderDTO>();
    for (int i = 0; i < providersArray.length(); i++) {
      // A non-object entry or a missing name throws JSONException here and aborts the whole array.
      JSONObject providerObject = providersArray.getJSONObject(i);
      AdProviderDTO provider = parse(providerObject.getString("name"), providerObject);
      if (provider != null) {
        providers.add(provider);
      }
    }
    // Collections.sort is stable, so entries with equal ecpm keep their config order; comparing
    // second to first makes the order descending, so ecpm 2.5, 0.8 and 1 sort as 2.5, 1, 0.8. A
    // non-numeric ecpm throws NumberFormatException.
    Collections.sort(providers, new Comparator<AdProviderDTO>() {
      @Override
      public int compare(AdProviderDTO first, AdProviderDTO second) {
        return Double.compare(Double.parseDouble(second.getProviderECPM()),
            Double.parseDouble(first.getProviderECPM()));
      }
    });
    return providers;
  }

  /**
   * Reads the id, name, ecpm and weight of an entry; a missing one throws JSONException.
   */
  protected AdProviderDTO parse(String providerName, JSONObject providerObject)
      throws JSONException {
    AdProviderDTO provider = new AdProviderDTO();
    provider.setProviderId(providerObject.getString("id"));
    provider.setProviderName(providerName);
    provider.setProviderECPM(providerObject.getString("ecpm"));
    provider.setProviderWeight(providerObject.getString("weight"));
    return provider;
  }
}
