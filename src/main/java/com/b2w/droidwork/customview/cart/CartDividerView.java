/*
 * Inflates the layout found under the name view_cart_divider and attaches it to this LinearLayout
 * when the view is built, so callers need no further setup to show the divider.
 */
package com.b2w.droidwork.customview.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;

public class CartDividerView extends LinearLayout {

    private IdentifierUtils mIdentifierUtils;

    public CartDividerView(Context context) {
        super(context);
        this.mIdentifierUtils = IdentifierUtils.getInstance(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(mIdentifierUtils.getLayoutByIdentifier("view_cart_divider"), this, true);
    }
}
