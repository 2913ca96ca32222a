/*
 * A highlight offer image with raw-pixel padding: the left padding is 4 on screens whose density
 * is exactly 3, and 2 otherwise.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;

public class HighlightExternalOfferImageView extends BaseHighlightExternalOfferView {

    public HighlightExternalOfferImageView(final Context context, final ExternalOffer offer) {
        super(context, offer);

        if (getResources().getDisplayMetrics().density == 3) {
            setPadding(4, 8, 2, 8);
        } else {
            setPadding(2, 8, 2, 8);
        }
    }
}
