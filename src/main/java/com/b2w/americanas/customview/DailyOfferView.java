/*
 * Banner card that stays hidden until setDailyOfferList receives a list containing offers, then
 * shows how many there are. A tap hands the first offer to the cart manager as external
 * parameters. It then either opens that single offer in MainActivity or starts the daily offer
 * list screen with the whole list.
 */
package com.b2w.americanas.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.DailyOfferListActivity;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.dailyoffer.DailyOfferList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;

public class DailyOfferView extends BaseCompatCardView {

    private DailyOfferList mDailyOfferList;
    private TextView mDailyOfferDescriptionText;
    private TextView mDailyOfferQtyText;

    public DailyOfferView(Context context) {
        this(context, null);
    }

    public DailyOfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Infla o layout, começa oculto e configura o clique
     */
    private void init() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_daily_offer_banner, this, true);
        // Hidden from the start so that a banner is never shown before offers arrive.
        setVisibility(GONE);

        mDailyOfferDescriptionText = (TextView) findViewById(R.id.daily_offer_description);
        mDailyOfferQtyText = (TextView) findViewById(R.id.daily_offer_qty);
        setOnClickListener(onDailyOfferClickListener());
    }

    /**
     * Abre a oferta única ou a lista de ofertas do dia
     */
    private OnClickListener onDailyOfferClickListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click relies on setDailyOfferList having run; the view only becomes visible
                // there.
                if (mDailyOfferList.hasOffers()) {
                    Context context = getContext();
                    // The first offer is handed to the cart before either branch, so both the
                    // single-offer and list cases start with it set.
                    B2WApplication.getCartManager()
                            .setExternalParams((ExternalOffer) mDailyOfferList.getDailyOfferList().get(0));
                    // The single-offer case requires the host context to be a MainActivity.
                    if (mDailyOfferList.isSingleOffer()) {
                        ((MainActivity) getContext())
                                .onOffer((ExternalOffer) mDailyOfferList.getDailyOfferList().get(0));
                    } else {
                        context.startActivity(DailyOfferListActivity.newActivity(
                                context, mDailyOfferList));
                    }
                }

            }
        };
    }

    public void setDailyOfferList(DailyOfferList dailyOfferList) {
        mDailyOfferList = dailyOfferList;
        // With no offers nothing changes, so a banner that is already shown stays visible with its
        // old count.
        if (mDailyOfferList.hasOffers()) {
            setVisibility(VISIBLE);
            // The size is used both as the plural selector and as the format argument, so 3 offers
            // pick the plural form for 3 and print 3.
            mDailyOfferQtyText.setText(getResources().getQuantityString(R.plurals.daily_offer_qty,
                    mDailyOfferList.getDailyOfferList().size(),
                    mDailyOfferList.getDailyOfferList().size()));

            mDailyOfferQtyText.setVisibility(VISIBLE);
            mDailyOfferDescriptionText.setVisibility(VISIBLE);
        }
    }
}
