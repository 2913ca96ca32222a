/*
 * Jackson-bound model of one offer: the mapper fills the active flag, description, product list,
 * media and type from JSON and skips unknown properties. isBanner asks whether the type's name
 * parses to BANNER, and toString renders the object as pretty-printed JSON.
 */
package com.b2w.americanas.lasa.model.offer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaOffer implements Serializable {

	@JsonProperty("active")
	private Boolean active;

	@JsonProperty("description")
	private String description;

	@JsonProperty("products")
	private List<LasaProduct> offerProducts;

	@JsonProperty("media")
	private LasaMedia offerMedia;

	@JsonProperty("type")
	private LasaOfferType offerType;

	public LasaOffer() {
	}

	public String getDescription() {
		return description;
	}

	public List<LasaProduct> getItems(){
		return offerProducts;
	}

	public LasaMedia getMedia(){
		return offerMedia;
	}

	/**
	 * Throws if the payload had no "type" object, since offerType is then null.
	 */
	public Boolean isBanner() {
		return this.offerType.getType().equals(LasaOfferType.OfferType.BANNER);
	}

	@Override
	public String toString() {
		String returnValue = null;

		// Yields null when Jackson cannot serialize the object.
		try {
			returnValue = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(this);
		} catch (JsonProcessingException e) {
		}

		return returnValue;
	}

}
