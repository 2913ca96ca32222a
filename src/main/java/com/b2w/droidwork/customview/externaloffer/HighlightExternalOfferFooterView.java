/*
 * A footer under a stack of highlighted offer cards. When there are at least two offers, it shows
 * a "see more" count and expands or collapses the stack on tap. setOfferContainer reads the
 * container's offer list, fills in the text and subscribes to throttled clicks on the expand area.
 * Each click moves every expandable card in the container and swaps the stacked and collapse
 * indicators to match.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.constant.Animation;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.card.BaseExpandableCardView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HighlightExternalOfferFooterView extends BaseCompatCardView {

    private HighlightExternalOfferView mContainer;

    private IdentifierUtils mIdentifierUtils;

    private ImageView mStackedView;
    private TextView mFooterView;
    private ImageView mCollapseView;
    private LinearLayout mExpandLayout;

    /**
     * Mirrors whether the cards are open. It is copied from the cards after each click rather than
     * toggled on its own.
     */
    private Boolean mIsExpanded = false;

    private String mOfferText;

    public HighlightExternalOfferFooterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mIdentifierUtils = IdentifierUtils.getInstance(context);
        LayoutInflater.from(context).inflate(mIdentifierUtils.
                getLayoutByIdentifier("view_external_offer_footer"), this, true);

        mStackedView =
                (ImageView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                        "external_offer_stack_indicator"));

        mFooterView = (TextView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "external_offer_footer"));

        mCollapseView = (ImageView)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "external_offer_collapse_indicator"));

        mExpandLayout = (LinearLayout)findViewById(mIdentifierUtils.getItemIdByIdentifier(
                "external_offer_expand_layout"));
    }

    public void setOfferContainer(final HighlightExternalOfferView container) {
        mContainer = container;

        // With zero or one offer, nothing is shown or wired up, so the footer keeps its layout
        // visibility and ignores taps.
        if (mContainer.mMarketOfferList.size() > 1) {
            setVisibility(VISIBLE);
            mExpandLayout.setVisibility(VISIBLE);
            mFooterView.setVisibility(VISIBLE);
            mStackedView.setVisibility(VISIBLE);

            // The count excludes the card already visible. For example, with 4 offers the quantity
            // string is chosen and formatted with 3.
            mOfferText = mIdentifierUtils.getQuantityStringIdByIdentifier(
                    "highlight_external_offers_see_more",
                    mContainer.mMarketOfferList.size() - 1, mContainer.mMarketOfferList.size() - 1);

            mFooterView.setText(mOfferText);

            // throttleFirst passes the first click and drops any others within
            // DEFAULT_CLICK_THROTTLE milliseconds, so a double tap cannot move the cards twice.
            RxView.clicks(mExpandLayout)
                    .throttleFirst(Animation.DEFAULT_CLICK_THROTTLE.longValue(), TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            onExpandClicked();
                        }
                    });
        }
    }

    private void onExpandClicked() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View childView = mContainer.getChildAt(i);

            if (childView instanceof BaseExpandableCardView) {
                BaseExpandableCardView cardView = (BaseExpandableCardView)childView;
                cardView.moveCard();
                // Every card is moved, and the flag ends up as the last expandable card's state.
                // If the container has no such card, the flag keeps its previous value.
                mIsExpanded = cardView.isOpened();
            }
        }

        if (mIsExpanded) {
            mStackedView.setVisibility(GONE);
            mCollapseView.setVisibility(VISIBLE);
            mFooterView.setVisibility(GONE);
        } else {
            mStackedView.setVisibility(VISIBLE);
            mCollapseView.setVisibility(GONE);
            mFooterView.setVisibility(VISIBLE);

            // The saved text is restored only when setOfferContainer produced a non-blank one.
            if (StringUtils.isNotBlank(mOfferText)) {
                mFooterView.setText(mOfferText);
            }
        }
    }
}
