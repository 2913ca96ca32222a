package com.b2w.droidwork.constant;

/**
 * Shared timing and rotation values; each is boxed, so comparisons against primitives unbox it.
 */
public interface Animation {

    /**
     * Default duration in milliseconds for all Animation
     */
    Long DEFAULT_DURATION = 380L;

    /**
     * Time between multiple clicked on the same view
     */
    Long DEFAULT_CLICK_THROTTLE = 240L;

    /**
     * Start and End degrees to rotate 180 degrees in an animation
     */
    Float ROTATE_START_DEGREES = 0.0f;
    Float ROTATE_END_DEGREES = 180f;
    /**
     * Half of an axis as a fraction, so 0.5 is the midpoint.
     */
    Float HALF_AXIS = 0.5f;

    /**
     * Global time between login validations
     */
    Long LOGIN_VALIDATION = 2000L;
}
