/*
 * Calls the banner parser's per-entry parse directly on hand-built entries. Every dropped shape
 * must give null, and an entry whose credentials pass must go on to read its ecpm.
 */
package com.galnelix.adbanner;

import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which a banner entry is kept or dropped. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdProviderParserBaseTest {
  private final BannerAdProviderParserBase parser = new BannerAdProviderParserBase();

  /**
   * The credentials fragment and the name are spliced in unescaped, so the fragment must be valid
   * JSON text and the name must hold no quotes.
   */
  private static JSONObject entry(String name, String credentials) throws JSONException {
    return new JSONObject("{\"id\": \"1\", \"name\": \"" + name + "\", \"credentials\": " + credentials + "}");
  }

  @Test
  public void unconfiguredAndUnknownEntriesAreDropped() throws JSONException {
    // No ecpm or weight: a dropped entry does not read them.
    String[][] dropped = {
      {"Google Admob", "{}"},
      {"StartApp", "{\"appId\": \"a\"}"},
      {"StartApp", "{\"developerId\": \"d\"}"},
      {"MyTarget", "{\"SLOT_ID\": \"\"}"},
      {"InMobi", "{\"ACCOUNT_ID\": \"a\"}"},
      {"InMobi", "{\"PLACEMENT_ID\": \"p\"}"},
      {"MoPub", "{}"},
      {"Smaato", "{\"publisherId\": \"p\"}"},
      {"Smaato", "{\"spaceId\": \"s\"}"},
      {"Yandex", "{\"BLOCK_ID\": \"b\"}"},
      {"Yandex", "{\"API_KEY\": \"k\"}"},
      {"Amazon Mobile Ads", "{}"},
      {"TapSense", "{}"},
      {"google admob", "{\"placementId\": \"p\"}"},
      {"Unknown", "{\"placementId\": \"p\"}"},
    };
    // The list includes a lowercase "google admob" and an empty MyTarget SLOT_ID, so names must
    // match exactly and an empty credential counts as missing; the message names the failing
    // shape.
    for (String[] shape : dropped) {
      assertNull(shape[0] + " " + shape[1], parser.parse(shape[0], entry(shape[0], shape[1])));
    }
  }

  @Test(expected = JSONException.class)
  public void aMissingEcpmThrowsOnceTheCredentialsPass() throws JSONException {
    // These credentials pass for Google Admob, and the entry has no ecpm, so the JSONException
    // shows that the credentials are checked first.
    parser.parse("Google Admob", entry("Google Admob", "{\"placementId\": \"p\"}"));
  }
}
