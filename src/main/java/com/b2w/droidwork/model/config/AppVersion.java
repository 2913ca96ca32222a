package com.b2w.droidwork.model.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Features configured for one app version; they override the global ones for that version.
 */
public class AppVersion implements Serializable {

	private Map<String, Feature> featureMap = new HashMap<String, Feature>();

	public AppVersion(Map<String, Feature> featureMap) {
		this.featureMap.putAll(featureMap);
	}

	public Boolean containsFeature(String featureKey) {
		return featureMap.containsKey(featureKey);
	}

	public Feature getFeatureByKey(String featureKey) {
		return featureMap.get(featureKey);
	}
}
