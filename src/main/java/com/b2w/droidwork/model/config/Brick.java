package com.b2w.droidwork.model.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Representation of an alert message with a title, text and attached list of versions
 */
public class Brick implements Serializable {
	List<String> versionList = new ArrayList<>();
	String title, displayText;
	String type; // "hard" marks a blocker

	public Brick(String type, String title, String displayText, List<String> versionList) {
		this.type = type;
		this.title = title;
		this.displayText = displayText;
		// The versions are copied, so later changes to the caller's list do not affect this brick.
		// A null list throws.
		this.versionList.addAll(versionList);
	}

	/**
	 * Checks if given app version applies to this Brick object
	 */
	protected Boolean appliesTo(String appVersion) {
		// This is an exact string match, with no prefix or range matching of versions.
		return versionList.contains(appVersion);
	}

	public String getTitle() {
		return this.title;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public Boolean isBlocker() {
		// The check ignores case, so "HARD" also blocks. type must not be null.
		return type.equalsIgnoreCase("hard");
	}
}
