/*
 * Fixed header with three buttons: one opens the store map screen, one starts an email to customer
 * service, and one asks the hosting LasaActivity to show the bseller offer. All three share one
 * listener that dispatches by comparing the clicked view.
 */
package com.b2w.americanas.lasa.customview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.b2w.americanas.R;
import com.b2w.americanas.lasa.activity.LasaActivity;
import com.b2w.americanas.lasa.activity.StoreMapActivity;

public class LasaHeaderView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private Button mStoreMap;
    private Button mCustomerService;
    private Button mLasaBsellerOffer;

    public LasaHeaderView(Context context) {
        super(context);
        mContext = context;

        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.view_lasa_header, this, true);
        setOrientation(LinearLayout.VERTICAL);

        mStoreMap = (Button) findViewById(R.id.lasa_store_map);
        mCustomerService = (Button) findViewById(R.id.lasa_customer_service);
        mLasaBsellerOffer = (Button) findViewById(R.id.lasa_bseller);

        mStoreMap.setOnClickListener(this);
        mCustomerService.setOnClickListener(this);
        mLasaBsellerOffer.setOnClickListener(this);
    }

    /**
     * The bseller branch casts the constructor context to LasaActivity, so this view must be
     * created with that activity as its context.
     */
    @Override
    public void onClick(View view) {
        if (view.equals(mStoreMap)) {
            Intent intent = new Intent(mContext, StoreMapActivity.class);
            mContext.startActivity(intent);
        } else if (view.equals(mCustomerService)) {
            // Builds an email draft; the rfc822 type narrows the chooser to mail apps, and the
            // address and subject come from string resources.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getContext().getString(R.string.lasa_email) });
            intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.lasa_subject));
            // NEW_TASK is set on the inner send intent, while the chooser that wraps it is started
            // from the view's context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.lasa_send_email)));
        } else if (view.equals(mLasaBsellerOffer)) {
            ((LasaActivity) mContext).showBSellerOffer();
        }
    }
}
