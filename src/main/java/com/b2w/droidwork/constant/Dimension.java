/*
 * Holds two fixed integer heights for highlight product cards, one plain and one for the flagged
 * variant.
 */
package com.b2w.droidwork.constant;

public interface Dimension {

    int HIGHLIGHT_PRODUCT_CARD_HEIGHT = 236;
    int HIGHLIGHT_PRODUCT_CARD_FLAG_HEIGHT = 248;

}
