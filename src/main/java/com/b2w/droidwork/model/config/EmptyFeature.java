package com.b2w.droidwork.model.config;

import java.util.Collections;

/**
 * Empty Feature object with default empty values
 */
public class EmptyFeature extends Feature {

	private static final String DEFAULT_ENDPOINT = "http://endpoint.example/";

	public EmptyFeature() {
		// A disabled feature with an empty api key and no extras, so hasExtras() is false.
		super(DEFAULT_ENDPOINT, "", false, Collections.EMPTY_MAP);
	}

}
