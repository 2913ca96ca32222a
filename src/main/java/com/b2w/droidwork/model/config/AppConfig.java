/*
 * Top-level remote configuration: a version tag plus Configs, which receives every feature and
 * brick lookup unchanged; configs must be non-null for either lookup.
 */
package com.b2w.droidwork.model.config;

import java.io.Serializable;

public class AppConfig implements Serializable {

	private String version;
	private Configs configs;

	public AppConfig(String version, Configs configs) {
		this.version = version;
		this.configs = configs;
	}

	public Feature getFeatureByKey(String appVersion, String featureKey) {
		return configs.getFeatureByKey(appVersion, featureKey);
	}

	public Brick getBrickByVersion(String version) {
		return configs.getBrickByVersion(version);
	}

}
