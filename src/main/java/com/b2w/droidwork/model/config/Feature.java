package com.b2w.droidwork.model.config;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Representation of every feature in a configs object. Should also contain every extra key/value pair allowed to be part of a feature
 */
public class Feature implements Serializable {

	private String endpoint;
	private String apiKey;
	private Boolean enabled = false;

	private Map<String, String> extraMap = new HashMap<>();

	public Feature(String endpoint, String apiKey, Boolean enabled, Map<String, String> extras) {
		this.endpoint = endpoint;
		this.apiKey = apiKey;
		this.enabled = enabled;

		// Extras are copied, so later changes to the given map are not seen. A null map throws.
		this.extraMap.putAll(extras);
	}

	/**
	 * Get endpoint
	 */
	public String getEndpoint() {
		return endpoint;
	}

	public String getApiKey() {
		return apiKey;
	}

	/**
	 * This is boxed and returns null if the feature was built with a null enabled.
	 */
	public Boolean isEnabled() {
		return enabled;
	}

	/**
	 * Get extra string value associated with the key provided, or defaultValue if there is none
	 */
	public String getExtra(String key, @NonNull String defaultValue) {
		// Uses containsKey, so a key explicitly mapped to null returns null rather than
		// defaultValue.
		return (extraMap.containsKey(key)) ? extraMap.get(key) : defaultValue;
	}

	public Boolean hasExtras() {
		return !extraMap.isEmpty();
	}

}
