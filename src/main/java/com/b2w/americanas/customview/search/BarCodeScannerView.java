/*
 * A card view that inflates its own scanner layout and acts as its own click listener. Each tap
 * first logs an analytics action under the barcode-search key and then starts the barcode scanner
 * activity. The context from the constructor is kept for both calls.
 */
package com.b2w.americanas.customview.search;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.b2w.americanas.R;
import com.b2w.droidwork.activity.scanner.BarCodeScannerActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;

//    clique nessa view mais na activity de scanner de codigo de barras
public class BarCodeScannerView extends CardView implements View.OnClickListener {

    private Context mContext;

    public BarCodeScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // attachToRoot is true, so the inflated layout becomes a child of this card and no addView
        // call is needed.
        LayoutInflater.from(getContext()).inflate(R.layout.view_barcode_scanner, this, true);
        setCardBackgroundColor(getResources().getColor(R.color.white));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AnalyticsHelper.getInstance(mContext).trackAction(mContext.getString(R.string.analytics_key_barcode_search));
        getContext().startActivity(BarCodeScannerActivity.newActivity(mContext));
    }
}
