/*
 * Loading and refresh header for the account address list. init inflates the layout with 16-unit
 * padding and a card background, then binds the refresh text and progress bar into inherited
 * fields. Its refresh click handler shows loading and asks the hosting activity to reload the
 * address list.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.account.manager.AmericanasMyAccountActivity;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.account.manager.MyAccountAddressLoadingHeaderView;

public class AmericanasMyAccountAddressLoadingHeaderView extends MyAccountAddressLoadingHeaderView {

    public AmericanasMyAccountAddressLoadingHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_account_address_loading_header, this, true);
        int padding = DimensionUtils.dimenInPixels(getContext(), 16);
        setPadding(padding, padding, padding, padding);
        this.setBackgroundResource(R.drawable.bg_account_new_middle);
        // The lookups must run after inflation, because findViewById returns null until the
        // layout's children are attached.
        mRefreshTextView = (TextView) findViewById(R.id.refresh_textview);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    @Override
    protected View.OnClickListener onRefreshClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                ((AmericanasMyAccountActivity) getContext()).loadAddressList();
            }
        };
    }
}
