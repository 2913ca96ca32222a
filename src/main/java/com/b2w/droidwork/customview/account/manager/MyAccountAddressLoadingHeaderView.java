package com.b2w.droidwork.customview.account.manager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Row above the address list that shows a progress bar while the addresses load and a refresh
 * text when loading failed. Subclasses inflate the layout in init() and set both views there.
 */
public abstract class MyAccountAddressLoadingHeaderView extends LinearLayout {

    protected TextView mRefreshTextView;
    protected ProgressBar mProgressBar;

    public MyAccountAddressLoadingHeaderView(Context context) {
        super(context);
        init();
        mRefreshTextView.setOnClickListener(onRefreshClicked());
    }

    protected abstract void init();

    /**
     * What a tap on the refresh text does, normally loading the address list again.
     */
    protected abstract View.OnClickListener onRefreshClicked();

    public void showLoading() {
        mRefreshTextView.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void showRefresh() {
        mProgressBar.setVisibility(GONE);
        mRefreshTextView.setVisibility(VISIBLE);
    }

    /**
     * The addresses are loaded: neither the progress nor the refresh text is shown.
     */
    public void hideLoading() {
        mProgressBar.setVisibility(GONE);
        mRefreshTextView.setVisibility(GONE);
    }
}
