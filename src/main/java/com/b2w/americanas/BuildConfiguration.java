/*
 * Holds one build-wide flag, set to false, that tells code whether debug behaviour is on.
 */
package com.b2w.americanas;

public class BuildConfiguration {
    public static final Boolean IS_DEBUG = false;

}
