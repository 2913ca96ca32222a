/*
 * Jackson-bound offer type whose raw name string is mapped, on each getType call, to one of three
 * enum values.
 */
package com.b2w.americanas.lasa.model.offer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaOfferType implements Serializable {

	@JsonProperty("hasMedia")
	private Boolean hasMedia;

	@JsonProperty("name")
	private String name;


	public LasaOfferType() {
	}

	public OfferType getType() {
		return OfferType.fromString(this.name);
	}

	public enum OfferType {
		BANNER("banner_product"),
		BANNER_URL("banner_url"),
		OFFER("offer");

		private String typeName;

		private OfferType(String typeName) {
			this.typeName = typeName;
		}

		public static OfferType fromString(String type) {
            // Case-insensitive match against the two banner names; any other string, such as
            // "offer" or "promo", becomes OFFER, while a null name throws.
            return type.equalsIgnoreCase(BANNER.typeName)?BANNER:(type.equalsIgnoreCase(BANNER_URL.typeName) ? BANNER_URL : OFFER);
		}
	}
}
