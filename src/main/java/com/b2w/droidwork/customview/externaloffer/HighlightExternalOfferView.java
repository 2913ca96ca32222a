/*
 * A container that turns a list of external offers into a stack of campaign cards, one per offer.
 * It links each card to its neighbours and sizes itself to the height of one card. The position
 * passed to each card is its index in the list.
 */
package com.b2w.droidwork.customview.externaloffer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.customview.card.BaseExpandableCardView;
import com.b2w.droidwork.customview.card.InterceptableTouchView;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * TOUCH INTERCEPTABLE VIEW
 */
public class HighlightExternalOfferView extends BaseCompatCardView implements InterceptableTouchView {

    protected List<ExternalOffer> mMarketOfferList = new ArrayList<>();

    protected Context mContext;

    /**
     * The container height is this value plus mCardTitleHeightInPx. With the title height at zero,
     * it equals the height of one card.
     */
    private int mCardHeightInPx = 0;

    private int mStackingFactorInPx = 0;

    private int mCardTitleHeightInPx = 0;

    public HighlightExternalOfferView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mCardHeightInPx = DimensionUtils.dimenInPixels(context, 176);

        mStackingFactorInPx = DimensionUtils.dimenInPixels(context, 176);

        mCardTitleHeightInPx = 0;
    }

    public void setOfferList(final List<ExternalOffer> marketOfferList) {
        mMarketOfferList.clear();
        // The list is copied, so later changes to the caller's list do not affect this view.
        // HighlightExternalOfferFooterView reads this copy to count the offers.
        mMarketOfferList.addAll(marketOfferList);

        for (int i = 0; i < mMarketOfferList.size(); i++) {
            ExternalOffer offer = mMarketOfferList.get(i);
            ExternalOfferCardView cardView = new ExternalOfferCardView(mContext, i);
            cardView.setOffer(offer);
            addView(cardView);
        }

        // Every child is cast to BaseExpandableCardView, so the container must hold only such
        // cards. getChildAt returns null past either end, so the first card gets no previous link
        // and the last card gets no next link.
        for (int i = 0; i < getChildCount(); i++) {
            BaseExpandableCardView currentView = (BaseExpandableCardView)getChildAt(i);
            BaseExpandableCardView previousCard = (BaseExpandableCardView)getChildAt(i - 1);
            BaseExpandableCardView nextCard = (BaseExpandableCardView)getChildAt(i + 1);

            if (previousCard != null) {
                currentView.setPrevious(previousCard);
            }

            if (nextCard != null) {
                currentView.setNext(nextCard);
            }

            currentView.setY(currentView.getY());
        }

        // The existing layout params are cast to LinearLayout.LayoutParams, so this view must
        // already sit in a LinearLayout when the list is set.
        setLayoutParams(getContainerStackedParams());
    }

    private LinearLayout.LayoutParams getContainerStackedParams() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();

        params.height = mCardHeightInPx + mCardTitleHeightInPx;

        return params;
    }
}
