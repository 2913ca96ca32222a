/*
 * Holds one daily offer as an ExternalOffer that also carries its own id and url, each left out of
 * JSON output when empty, while unknown JSON properties are ignored on read.
 */
package com.b2w.droidwork.model.dailyoffer;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyOffer extends ExternalOffer{

  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  private String id;

  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  private String url;

  public DailyOffer(String id, String url, Map<String, List<String>> listingAttributes) {
    // The superclass gets a fixed empty string, "product" and null; only the listing attributes
    // come from the caller.
    super("", "product", listingAttributes, null);
    this.id = id;
    this.url = url;
  }

  public String getId() {
    return id;
  }

  public String getUrl() {
    return url;
  }
}
