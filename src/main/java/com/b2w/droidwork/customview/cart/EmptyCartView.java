/*
 * Shows the empty-cart layout and passes taps on its highlight button to the hosting cart
 * activity, which then shows its highlights page. The view must be created with a BaseCartActivity
 * as its context, because the click handler casts the context to that type.
 */
package com.b2w.droidwork.customview.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.cart.BaseCartActivity;

public class EmptyCartView extends RelativeLayout {
    private IdentifierUtils mIdentifierUtils;

    public EmptyCartView(final Context context) {
        super(context);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("view_empty_cart"), this, true);

        final TextView mShowHighlightsBtn = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("empty_cart_highlight"));

        // Only this one view in the inflated layout gets a listener; a new listener instance is
        // built by onShowHighlightsClicked.
        mShowHighlightsBtn.setOnClickListener(onShowHighlightsClicked());
    }

    private OnClickListener onShowHighlightsClicked() {
        return new OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseCartActivity) getContext()).showHighlightsPage();
            }
        };
    }
}
