/*
 * Resolves configuration by client version. Per-version feature overrides fall back to global
 * features, and the first brick listing the version wins. The constructor copies the given
 * collections, so later changes to the caller's maps or list do not affect lookups.
 */
package com.b2w.droidwork.model.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Configs implements Serializable {

	private List<Brick> brickList = new ArrayList<Brick>();
	private Map<String, Feature> featureMap = new HashMap<String, Feature>();
	private Map<String, AppVersion> appVersionMap = new HashMap<String, AppVersion>();

	public Configs(Map<String, Feature> featureMap, Map<String, AppVersion> appVersionMap, List<Brick> brickList) {
		this.featureMap.putAll(featureMap);
		this.appVersionMap.putAll(appVersionMap);
		this.brickList.addAll(brickList);
	}

	/**
	 * Gets feature associated with a featureKey, preferring the one defined for the given client version
	 */
	protected Feature getFeatureByKey(String clientVersion, String featureKey) {
		// If the version's AppVersion lacks featureKey, or the version is unknown, the global
		// entry is used; the result is null when neither has the key.
		if (appVersionMap.containsKey(clientVersion) && appVersionMap.get(clientVersion).containsFeature(featureKey)) {
			return appVersionMap.get(clientVersion).getFeatureByKey(featureKey);
		}

		return featureMap.get(featureKey);
	}

	/**
	 * Get the brick applying to a given app clientVersion
	 */
	protected Brick getBrickByVersion(String clientVersion) {
		for (Brick brick : brickList) {
			if (brick.appliesTo(clientVersion)) {
				return brick;
			}
		}

		// Reached when no brick lists the version, so callers must handle null.
		return null;
	}

}
