/*
 * Type strings that components carry, shared with each implementing class, which this interface
 * also makes Serializable.
 */
package com.b2w.droidwork.model.spacey;

import java.io.Serializable;

public interface SpaceyConstants extends  Serializable {
    String DAILY_OFFER = "oferta_do_dia";
    String BOX_HIGHLIGHT = "box-highlight-app";
    String BANNER  = "banner";
    String COUPON_OFFER  = "banner-cupom-app";
    String SLICED_BANNER = "faixa-de-preco-app";
}
