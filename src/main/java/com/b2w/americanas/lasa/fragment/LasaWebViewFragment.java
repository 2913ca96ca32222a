/*
 * Web view screen for a given URL and title that adds a no-connection view and a refresh menu
 * action, and lets the back button walk the page history first. newInstance packs the url, the
 * title and a true hasRefreshIcon flag into the fragment arguments.
 */
package com.b2w.americanas.lasa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.americanas.lasa.fragment.webview.LasaBaseWebViewFragment;
import com.b2w.droidwork.activity.BaseActionBarActivity;

public class LasaWebViewFragment extends LasaBaseWebViewFragment implements BaseActionBarActivity.OnBackButtonClickListener {

    private View mErrorView;

    public static LasaWebViewFragment newInstance(String url, String title) {
        LasaWebViewFragment fragment = new LasaWebViewFragment();

        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("hasRefreshIcon", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained across configuration changes, and the options menu is requested
        // so that onPrepareOptionsMenu runs.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mView = inflater.inflate(com.b2w.americanas.R.layout.fragment_webview, container, false);
        // The error view is inflated with mView as parent for its layout params but attached by
        // hand, so the fragment_webview root must be a ViewGroup.
        mErrorView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_connection"), (ViewGroup) mView, false);
        ((ViewGroup) mView).addView(mErrorView);

        return mView;
    }

    @Override
    public View getErrorView() {
        return mErrorView;
    }

    @Override
    public View getRefreshView() {
        return mErrorView.findViewById(mIdentifierUtils.getItemIdByIdentifier("refresh_textview"));
    }

    @Override
    public boolean onBackButtonClick() {
        // Returns false after stepping back in history, and true when there is no page to go back
        // to.
        boolean handled = true;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            handled = false;
        }
        return handled;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);

        if (mHasRefresh) {
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_refresh")).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The refresh item is hidden while reload is called and shown again right
                    // after; returning true consumes the click.
                    item.setVisible(false);
                    mWebView.reload();
                    item.setVisible(true);
                    return true;
                }
            });
        }
    }
}
